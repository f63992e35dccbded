/*
 * Describes one download for UpdateDownloader and lets it be started or cancelled by its id.
 * Builder fills a DownloadTaskParam with the URL, save location, retry count and file type, and
 * build() normalizes the type and retry count before returning the task. start() and cancel() pass
 * the task or its id to the UpdateDownloader instance for the stored context.
 */
package com.dravilix.topvideo.core.update;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.downloadmanager.DownloadTaskParam;
import com.dravilix.base.utils.downloadmanager.listener.DownloadStateListener;

import java.io.File;

/**
 * 下载任务信息
 */
public class TopvUpdateTask {
	private static final String TAG = "TopvUpdateTask";
	/**
	 * Only these two file types survive build(); any other value becomes FILE_TYPE_APK.
	 */
	public static final int FILE_TYPE_APK = 233;
	public static final int FILE_TYPE_OTHER = 234;
	
	private DownloadTaskParam downloadParam;
	private DownloadStateListener downloadTask;
	/**
	 * Key passed to cancelTask; setUrl sets it to the URL.
	 */
	private String downloadId;
	private Context context;
	private boolean cancelable = false;

	/**
	 * Creates the param object up front so every Builder setter can write into it.
	 */
	private TopvUpdateTask() {
		downloadParam = new DownloadTaskParam();
	};

	public DownloadStateListener getDownloadTask() {
		return downloadTask;
	}

	public DownloadTaskParam getDownloadParam() {
		return downloadParam;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public int start(){
		return UpdateDownloader.getInstance(context).addTask(this);
	}

	public void cancel(){
		UpdateDownloader.getInstance(context).cancelTask(downloadId);
	}

	/**
	 * Logs the same text it returns.
	 */
	@Override
	public String toString() {
		Log.d(TAG,"downloadId:" + downloadId + "  url:" + downloadParam.uri);
		return "downloadId:" + downloadId + "  url:" + downloadParam.uri;
	}

	/**
	 * Two tasks are equal when id, file name and folder all match; this task's three values must
	 * be non-null, or a NullPointerException is thrown.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if(o instanceof TopvUpdateTask){
			TopvUpdateTask d = (TopvUpdateTask) o;
			isEquals = (downloadId.equals(d.downloadId) && downloadParam.fileName.equals(d.downloadParam.fileName) && downloadParam.saveFolder.equals(d.downloadParam.saveFolder));
		}
		return isEquals;
	}

	public static class Builder{
		private TopvUpdateTask task;

		public Builder(Context context){
			task = new TopvUpdateTask();
			task.context = context;
		}

		public Builder setDownloadTask(DownloadStateListener downloadTask){
			this.task.downloadTask = downloadTask;
			return this;
		}

		/**
		 * Sets the id as well as the URL, so setDownloadId must come after setUrl to keep a
		 * different id.
		 */
		public Builder setUrl(String uri){
			this.task.downloadId = uri;
			this.task.downloadParam.uri = uri;
			return this;
		}

		public Builder setDownloadId(String id){
			this.task.downloadId = id;
			return this;
		}

		public Builder setRetryCount(int retryCount){
			this.task.downloadParam.retryCount = retryCount;
			return this;
		}


		public Builder setCancelable(boolean cancelable){
			this.task.cancelable = cancelable;
			return this;
		}

		/**
		 * Splits at the last separator, e.g. "/sdcard/topv/app.apk" gives file name "app.apk" and
		 * folder "/sdcard/topv". A path without a separator makes lastIndexOf return -1, and
		 * substring(0, -1) throws StringIndexOutOfBoundsException.
		 */
		public Builder setSavePath(String savePath){
			String filename = savePath.substring(savePath.lastIndexOf(File.separator) + 1);
			String saveFolder = savePath.substring(0, savePath.lastIndexOf(File.separator));
			this.task.downloadParam.fileName = filename;
			this.task.downloadParam.saveFolder = saveFolder;
			return this;
		}

		public Builder setFileNameAndFolder(String fileName, String saveFolder){
			this.task.downloadParam.saveFolder = saveFolder;
			this.task.downloadParam.fileName = fileName;
			return this;
		}

		public Builder setFileType(int fileType){
			this.task.downloadParam.fileType = fileType;
			return this;
		}

		/**
		 * Negative retry counts are clamped to 0. Each Builder holds one task, so repeated build()
		 * calls return the same object.
		 */
		public TopvUpdateTask build(){
			// unknown file types fall back to apk
			if(this.task.downloadParam.fileType != FILE_TYPE_APK && this.task.downloadParam.fileType != FILE_TYPE_OTHER)
				this.task.downloadParam.fileType = FILE_TYPE_APK;

			if(this.task.downloadParam.retryCount < 0){
				this.task.downloadParam.retryCount = 0;
			}

			return this.task;
		}


	}


}
