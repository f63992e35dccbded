/*
 * Uploads a file in blocks through UploadZoneUtils and turns its callbacks into state changes on
 * the UploadBurstInfo. execute builds an UploadInfo from the task and aims it at the upload URL
 * with the server file id appended. It resumes from the already uploaded blocks and keeps the
 * running task in a synchronized map by task id so that it can be cancelled. Completion or failure
 * removes the task from the map.
 */
package com.dravilix.topvideo.core.upload.step;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.upload.UploadCallback;
import com.dravilix.base.utils.upload.UploadInfo;
import com.dravilix.base.utils.upload.UploadZoneUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.step.callback.UploadStepListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadFileStep extends AbsUploadStep<Void> {
	private static final String logTag = "UploadFileStep";

	/**
	 * Keyed by task id; the callbacks remove entries by the id they receive.
	 */
	private Map<String, UploadZoneUtils> uploadTasks = null;
	/**
	 * Applied to each task as execute creates it, so setRetryCount affects only later uploads.
	 */
	private int retryCount = 3;
	
	public UploadFileStep(Context context) {
		super(context);
		
		uploadTasks = Collections.synchronizedMap(new HashMap<String, UploadZoneUtils>());
	}
	
	public void setRetryCount(int retryCount){
		this.retryCount = retryCount;
	}
	
	@Override
	public synchronized void execute(final UploadBurstInfo uploadInfo,
			final UploadStepListener listener, Void... params) {
		final UploadInfo info = new UploadInfo();
		info.taskId = uploadInfo.taskId;
		info.filePath = uploadInfo.filePath;
		info.networkType = uploadInfo.netMode;
		// fileId is the server file id that GetStatusStep's parse stores, so that step has to run
		// first.
		info.uploadUrl = ApiConfig.UPLOAD_HOST + ApiConfig.UPLOAD_FILE_PATH + uploadInfo.fileId;
		info.maxFileSize = uploadInfo.fileSize;
		UploadZoneUtils task = new UploadZoneUtils(appContext, info, new UploadCallback() {
			@Override
			public void onCancel(String id) {
				// A cancel after FINISH keeps FINISH; in any other state the task goes back to
				// WAIT.
				if(uploadInfo.state != UploadState.FINISH){
					uploadInfo.state = UploadState.WAIT;
				}
				if (listener != null) {
					listener.onStateChanged(uploadInfo);
				}
			}

			@Override
			public void onProgress(String id, long completeSize, long totalSize) {
				uploadInfo.state = UploadState.UPLOADING;
				// For example, 3,000,000 of 12,000,000 bytes gives a progress of 25.
				uploadInfo.progress = (int) ((double) completeSize / totalSize * 100);
				uploadInfo.fileSize = totalSize;
				Log.i(logTag, "progress=" + uploadInfo.progress
						+ ", completeSize=" + completeSize + ", totalSize="
						+ totalSize);
				if (listener != null) {
					listener.onStateChanged(uploadInfo);
				}
			}

			@Override
			public void onComplete(String id, int statusCode, String result) {
				uploadTasks.remove(id);
				Log.i(logTag, "httpResponseCode=" + statusCode
						+ ", httpResponse" + result);
				// Success needs HTTP 200 and a parsed body whose code is not 1; anything else goes
				// to onFailure, which also records the status code and body.
				if (HttpURLConnection.HTTP_OK == statusCode) {
					UploadResult uploadResult = JacksonUtils.shareJacksonUtils().parseJson2Obj(result, UploadResult.class);
					if (uploadResult == null || uploadResult.code == 1) { // 上传失败
						onFailure(id, statusCode, result);
					} else {
						uploadInfo.state = UploadState.UPLOAD_SUCESS;
						if (listener != null) {
							listener.onStateChanged(uploadInfo);
						}
					}
				} else {
					onFailure(id, statusCode, result);
				}
			}

			@Override
			public void onStart(String id) {
			}

			@Override
			public void onFailure(String id, int statusCode, String result) {
				uploadTasks.remove(id);
				uploadInfo.errorCode = statusCode;
				uploadInfo.faileMessage = String.format(
						"Upload file error : %d , %s", statusCode, result);
				if (listener != null) {
					listener.onError(uploadInfo);
				}
			}
		}, uploadInfo.uploadedBlocks);

		task.setMaxRetry(retryCount);
		uploadTasks.put(uploadInfo.taskId, task);

		task.start();
	}
	
	/**
	 * Unknown ids are ignored.
	 */
	public void cancelUpload(String taskId) {
		UploadZoneUtils task = uploadTasks.get(taskId);
		if (task != null) {
			task.cancel();
			uploadTasks.remove(taskId);
		}
	}

	/**
	 * Takes a snapshot of the tasks and clears the map under its lock, then cancels each task.
	 */
	public void cancelAll() {
		List<UploadZoneUtils> tasks;
		synchronized (uploadTasks) {
			tasks = new ArrayList<UploadZoneUtils>(uploadTasks.values());
			uploadTasks.clear();
		}
		for (UploadZoneUtils task : tasks) {
			task.cancel();
		}
	}
}
