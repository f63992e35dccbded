/*
 * Transcodes videos for upload tasks one at a time and reports progress, success, failure, stop
 * and timeout to an UploadStepListener. A process-wide singleton maps task ids to
 * VideoTransformers. execute either points an existing transformer's listener at a new
 * UploadBurstInfo, or creates a transformer, marks the task WAIT_TRANSCODE and queues a job on a
 * one-thread pool. The job checks free storage, starts the transformer and waits on its listener's
 * lock until a callback or the handler's timeout check notifies it. finishTask then removes and
 * releases the transformer.
 */
package com.dravilix.topvideo.core.upload.step;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.recorder.core.transcode.TranscodeParams;
import com.dravilix.recorder.core.transform.VideoTransformer;
import com.dravilix.recorder.core.transform.VideoTransformer.TransformListener;
import com.dravilix.recorder.util.RecorderUtils;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.step.callback.UploadStep;
import com.dravilix.topvideo.core.upload.step.callback.UploadStepListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TranscodeStep implements UploadStep<Void> {
	private static final String logTag = "TranscodeStep";
	/**
	 * At least 50 MB of free storage must be available before a transcode starts.
	 */
	protected static final long MAX_STORAGE_SIZE = 50L * 1024 * 1024;
	
	/**
	 * A transformer with no event for longer than 30 s counts as timed out, both in the handler
	 * check and in finishTask.
	 */
	private static final int TIMEOUT_MS = 30 * 1000;
	private static final int MSG_CHECK_TRANSCODE = 1;
	
	private Context appContext;
	/**
	 * It runs on its own HandlerThread, so timeout checks still run while the pool thread is
	 * blocked waiting.
	 */
	private TranscodeHandler handler;
	
	/**
	 * Keyed by the task id at creation time; lookups also try an UploadBurstInfo's other keys
	 * because onComplete replaces the task id with the output file's MD5.
	 */
	private final ConcurrentHashMap<String, VideoTransformer> transcodeTasks = new ConcurrentHashMap<String, VideoTransformer>();
	/**
	 * A single-thread pool, so queued transcodes run strictly one after another; it is recreated
	 * if it has been shut down.
	 */
	private static ExecutorService threadPool = null;
	private static TranscodeStep instance = null;
	
	private TranscodeStep(Context context){
		appContext = context.getApplicationContext();
		
		HandlerThread thread = new HandlerThread(logTag);
		thread.start();
		handler = new TranscodeHandler(thread.getLooper());
	}

	/**
	 * Lazily creates the shared instance under the class lock; only the first caller's context is
	 * used.
	 */
	public static TranscodeStep getInstance(Context context){
		if(instance == null){
			synchronized(TranscodeStep.class){
				if(instance == null){
					instance = new TranscodeStep(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns without calling the listener when the task has no TRANSCODE_INFO; otherwise it
	 * either re-targets a running transformer or queues a new transcode job.
	 */
	@Override
	public void execute(final UploadBurstInfo uploadInfo,
			final UploadStepListener listener, Void... params) {
		final TranscodeInfo transcodeInfo = (TranscodeInfo) uploadInfo.getUploadData("TRANSCODE_INFO");
		if (transcodeInfo == null) {
			Log.i(logTag, "Has not any transcode infos.");
			return;
		}

		// Lookup, re-targeting and insertion share one lock on the map, so two calls for the same
		// task cannot both create a transformer.
		synchronized (transcodeTasks) {
			VideoTransformer videoTransformer = null;
			videoTransformer = transcodeTasks.get(uploadInfo.taskId);
			if (videoTransformer == null) {
				// The task id may have changed since the transformer was stored, so the other keys
				// are tried as well.
				for (String key : uploadInfo.getKeyset()) {
					videoTransformer = transcodeTasks.get(key);
					if(videoTransformer != null){
						break;
					}
				}
			}

			if (videoTransformer != null) {
				Log.i(logTag, "Has contains transcode infos, Try to change object.");
				TransformListener tListener = videoTransformer.getListener();
				// A transformer already known for this task keeps running; only the
				// UploadBurstInfo it reports to is swapped, and no second job is queued.
				if (tListener != null && tListener instanceof TranscodeListener) {
					((TranscodeListener) tListener).updateUploadInfo(uploadInfo);
					return;
				}
			}
			
			// The task id must be one of the task's own keys, or nothing is created.
			if(!checkTranscode(uploadInfo)){
				return;
			}
			
			videoTransformer = new VideoTransformer(appContext, buildTranscodeParam(transcodeInfo));
			videoTransformer.setListener(new TranscodeListener(uploadInfo, videoTransformer, listener));
			// Stored under the current task id, the same key the pool job and finishTask use.
			transcodeTasks.put(uploadInfo.taskId, videoTransformer);
		}

		uploadInfo.state = UploadState.WAIT_TRANSCODE;
		
		if (listener != null) {
			listener.onStateChanged(uploadInfo);
		}
		
		Log.i(logTag, "put transformer hashcode : " + uploadInfo.hashCode());
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Log.i(logTag, "start transformer hashcode : " + uploadInfo.hashCode());
				VideoTransformer videoTransformer = transcodeTasks.get(uploadInfo.taskId);
				// The transformer may have been removed by stopTask or releaseAll before the job
				// runs, or the check may now fail; then the else branch only cleans up.
				if (videoTransformer != null && checkTranscode(uploadInfo)) {
					// Too little storage fails the task at once: it logs a coding event with -1
					// times, marks FAIL_TRANSCODE, removes and releases the transformer and calls
					// onError.
					if(!RecorderUtils.hasEnoughStorage(MAX_STORAGE_SIZE)){
						StatEventFactory.triggerCodingEvent(appContext, uploadInfo.taskId,
								false, -1L, -1L, transcodeInfo.srcPath, null);
						uploadInfo.state = UploadState.FAIL_TRANSCODE;
						uploadInfo.faileMessage = "Transformer video error : storage space not enough!";
						VideoTransformer removed = transcodeTasks.remove(uploadInfo.taskId);
						if (removed != null) {
							removed.release();
						}
						if (listener != null) {
							listener.onError(uploadInfo);
						}
						return;
					}
					Log.i(logTag, "Start transcode task " + uploadInfo.taskId);
					TranscodeListener tListener = (TranscodeListener) videoTransformer.getListener();

					// The transformer starts while this thread holds the listener's lock, so a
					// callback that notifies must wait until wait() releases the lock and cannot
					// be missed.
					synchronized (tListener.lock) {
						// The id is captured before starting because onComplete overwrites
						// uploadInfo.taskId with the output's MD5, while finishTask needs the
						// original map key.
						String md5 = uploadInfo.taskId;
						// When the source file is missing, the transformer is never started and
						// the job goes straight to finishTask.
						if(FileUtils.exists(transcodeInfo.srcPath)){
							videoTransformer.start();
							try {
								Message msg = new Message();
								msg.what = MSG_CHECK_TRANSCODE;
								msg.obj = md5;
								// The first timeout check runs 30 s after start, and
								// TranscodeHandler reschedules it as needed.
								handler.sendMessageDelayed(msg, TIMEOUT_MS);
								tListener.lock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						finishTask(md5, uploadInfo, listener);
					}
					Log.i(logTag, "End transcode task " + uploadInfo.taskId);
				} else {
					Log.w(logTag, "Had been transcoded info " + uploadInfo.taskId);
					finishTask(uploadInfo.taskId, uploadInfo, listener);
				}
			}
		});
	}

	/**
	 * Copies the trim range, flip, crop, size limit, bitrate and frame rate from TranscodeInfo;
	 * returns null when the info or either path is missing.
	 */
	private TranscodeParams buildTranscodeParam(TranscodeInfo transcodeInfo) {
		if (transcodeInfo == null || StringUtils.isEmpty(transcodeInfo.srcPath)
				|| StringUtils.isEmpty(transcodeInfo.dstPath)) {
			return null;
		}

		TranscodeParams params = new TranscodeParams();
		params.srcPath = transcodeInfo.srcPath;
		params.dstPath = transcodeInfo.dstPath;
		params.startTimeMs = transcodeInfo.startPos;
		params.endTimeMs = transcodeInfo.endPos;
		params.flipType = transcodeInfo.flipType;
		params.cropType = transcodeInfo.cropType;
		params.maxSize = transcodeInfo.expectSize;
		params.bitrate = transcodeInfo.bitRate;
		params.frameRate = transcodeInfo.frameRate;
		Log.i(logTag, "bitRate:" + params.bitrate + ", frameRate:"
				+ params.frameRate + ", expectSize:" + params.maxSize);
		return params;
	}
	
	/**
	 * True only when the task id is non-empty, TRANSCODE_INFO is present and the id is among the
	 * task's keys; the pool job re-checks this because the info may have changed since execute.
	 */
	private boolean checkTranscode(UploadBurstInfo uploadInfo){
		String md5 = uploadInfo.taskId;
		TranscodeInfo transcodeInfo = (TranscodeInfo) uploadInfo.getUploadData("TRANSCODE_INFO");
		boolean ret = false;
		if(!TextUtils.isEmpty(md5) && transcodeInfo != null && uploadInfo.getKeyset().contains(md5)){
			ret = true;
		}
		Log.w(logTag, "checkTranscode result : " + ret);
		return ret;
	}

	/**
	 * Cancels the pending timeout check for this id, then removes and releases the transformer. If
	 * its last event is more than 30 s old it also logs a failed coding event, marks
	 * FAIL_TRANSCODE and calls onError. For example, a last event 31 s ago is a timeout failure,
	 * while 2 s ago after onComplete only releases.
	 */
	private void finishTask(String taskId, UploadBurstInfo uploadInfo, UploadStepListener listener) {
		handler.removeMessages(MSG_CHECK_TRANSCODE, taskId);
		VideoTransformer videoTransformer = transcodeTasks.remove(taskId);
		if (videoTransformer != null) {
			long timeDiff = System.currentTimeMillis() - videoTransformer.getLastEventTime();
			if ( timeDiff > TIMEOUT_MS) {
				TranscodeParams params = videoTransformer.getParams();
				StatEventFactory.triggerCodingEvent(appContext, uploadInfo.taskId,
						false, videoTransformer.getStartTime(), -1L, params.srcPath, null);
				uploadInfo.state = UploadState.FAIL_TRANSCODE;
				uploadInfo.faileMessage = "Transformer video error : time out!";
				if (listener != null) {
					listener.onError(uploadInfo);
				}
			}
			videoTransformer.release();
		}
	}

	private static ExecutorService getThreadPool() {
		if (threadPool == null || threadPool.isShutdown()) {
			synchronized (TranscodeStep.class) {
				if (threadPool == null || threadPool.isShutdown()) {
					Log.i(logTag, "new pool.");
					threadPool = Executors.newFixedThreadPool(1);
				}
			}
		}
		return threadPool;
	}

	/**
	 * Returns the UploadBurstInfo each transformer currently reports to, which may be a newer
	 * object set by updateUploadInfo.
	 */
	public List<UploadBurstInfo> getTranscodeInfos() {
		List<UploadBurstInfo> infos = new ArrayList<UploadBurstInfo>();
		VideoTransformer task = null;
		for (String key : transcodeTasks.keySet()) {
			task = transcodeTasks.get(key);
			if (task == null) {
				continue;
			}
			TransformListener listener = task.getListener();
			if (listener != null && listener instanceof TranscodeListener) {
				infos.add(((TranscodeListener) listener).uploadInfo);
			}
		}
		Log.i(logTag, "getTranscodeInfos size : " + infos.size());
		return infos;
	}

	/**
	 * Stops without setting the listener's stopped flag, so onStopped still reports the stop to
	 * the step listener.
	 */
	private void releaseTask(String taskMD) {
		VideoTransformer videoTransformer = transcodeTasks.remove(taskMD);
		if (videoTransformer != null) {
			videoTransformer.stop();
		}
	}

	/**
	 * Removing while iterating is allowed here because ConcurrentHashMap's key set iterator is
	 * weakly consistent.
	 */
	public void releaseAll() {
		for (String key : transcodeTasks.keySet()) {
			releaseTask(key);
		}
	}

	/**
	 * Finds the transformer by task id, then by the task's other keys, and removes and stops it.
	 * Setting stopped first makes onStopped skip onStateChanged, so the caller is not told about
	 * its own stop.
	 */
	public void stopTask(UploadBurstInfo uploadInfo) {
		VideoTransformer videoTransformer = null;
		if (!TextUtils.isEmpty(uploadInfo.taskId)) {
			videoTransformer = transcodeTasks.remove(uploadInfo.taskId);
		}

		if (videoTransformer == null && uploadInfo.getKeyset() != null && !uploadInfo.getKeyset().isEmpty()) {
			for (String key : uploadInfo.getKeyset()) {
				videoTransformer = transcodeTasks.remove(key);
				if(videoTransformer != null){
					break;
				}
			}
		}
		
		if(videoTransformer != null){
			TranscodeListener tListener = (TranscodeListener) videoTransformer.getListener();
			if(tListener != null){
				tListener.stopped = true;
			}
			videoTransformer.stop();
		}
	}
	
	/**
	 * Runs timeout checks: a transformer idle for more than 30 s wakes the waiting pool thread,
	 * and finishTask then reports the timeout; otherwise the check is posted again.
	 */
	private class TranscodeHandler extends Handler{
		private static final int MSG_TIMEOUT_CHECK = MSG_CHECK_TRANSCODE;
		public TranscodeHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch(what){
				case MSG_TIMEOUT_CHECK:
					if(msg.getData() != null){
						String md5 = (String) msg.obj;
						if(TextUtils.isEmpty(md5)){
							Log.w(logTag, "taskId is null");
							break;
						}
						// A transformer already removed by finishTask or stopTask ends the checks
						// for this id.
						VideoTransformer videoTransformer = transcodeTasks.get(md5);
						if(videoTransformer != null){
							int time = (int)(System.currentTimeMillis() - videoTransformer.getLastEventTime());
							if(time > TIMEOUT_MS){
								Log.i(logTag, "Video transform time out, taskId:" + md5);
								TranscodeListener transcodeListener = (TranscodeListener) videoTransformer.getListener();
								synchronized(transcodeListener.lock){
									try{
										transcodeListener.lock.notify();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								// For example, a last event 12 s ago gives 30000 - 12000 + 1000 =
								// 19000 ms, so the next check falls just past the 30 s limit.
								int intervalTime = TIMEOUT_MS - time + 1000;
								Log.i(logTag, "Check video transform after " + intervalTime + ", taskId:" + md5);
								Message message = new Message();
								message.what = MSG_TIMEOUT_CHECK;
								message.obj = md5;
								sendMessageDelayed(message, intervalTime);
							}
						}
					}
					break;
			}
		}
	}
	
	/**
	 * Bridges VideoTransformer callbacks to the UploadBurstInfo and the step listener; lock is the
	 * monitor the pool job waits on, and dataLock guards writes to uploadInfo's fields.
	 */
	private class TranscodeListener implements TransformListener {
		protected final Object lock = new Object();
		private final Object dataLock = new Object();
		
		private UploadBurstInfo uploadInfo = null;
		private UploadStepListener listener = null;
		private VideoTransformer transcodeTask = null;
		private long lastProgressTime = 0L;
		
		/**
		 * Written by stopTask and read in onStopped on another thread, hence volatile.
		 */
		private volatile boolean stopped = false;

		public TranscodeListener(UploadBurstInfo uploadInfo,
				VideoTransformer transcodeTask, UploadStepListener listener) {
			this.uploadInfo = uploadInfo;
			this.listener = listener;
			this.transcodeTask = transcodeTask;
		}
		
		/**
		 * Moves the transcode info, state, path, task id and progress onto the new object, and
		 * later callbacks report to it; passing the same object does nothing.
		 */
		private void updateUploadInfo(UploadBurstInfo newInfo) {
			if(newInfo != this.uploadInfo){
				synchronized (dataLock) {
					newInfo.putUploadData("TRANSCODE_INFO", uploadInfo.getUploadData("TRANSCODE_INFO"));
					newInfo.state = uploadInfo.state;
					newInfo.filePath = uploadInfo.filePath;
					newInfo.taskId = uploadInfo.taskId;
					newInfo.progress = uploadInfo.progress;
					
					Log.i(logTag, "Change UploadBurstInfo object.");
					uploadInfo = newInfo;
				}
			}
		}

		@Override
		public void onProgress(int progress) {
			Log.i(logTag, "taskId:" + uploadInfo.taskId + " onTransCodeProgressChanged progress:" + progress);
			try{
				long nowTime = System.currentTimeMillis();

				// Throttles reports to multiples of 5 or to at least 1 s since the last report;
				// for example, 37 arriving 400 ms after a report is dropped, while 40 is sent.
				if (progress % 5 == 0 || (nowTime - lastProgressTime) >= 1000L) {
					synchronized (dataLock) {
						uploadInfo.state = UploadState.PROGRESS_TRANSCODE;
						uploadInfo.progress = progress;
					}
					if (listener != null) {
						lastProgressTime = nowTime;
						listener.onStateChanged(uploadInfo);
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onComplete(String dstPath) {
			try{
				Log.i(logTag, "taskId:" + uploadInfo.taskId + " onTransformFinish");
				
				// A reported output that does not exist is treated as error -1.
				if(!FileUtils.exists(dstPath)){
					// 处理目标文件不存在时的处理逻辑
					onError(-1);
					return;
				}
				
				TranscodeParams param = transcodeTask.getParams();
				StatEventFactory.triggerCodingEvent(appContext, uploadInfo.taskId, true,
						transcodeTask.getStartTime(), System.currentTimeMillis(),
						param.srcPath, param.dstPath);
				
				// The source is deleted only when its directory path contains the BAOLIAO_DIR
				// absolute path.
				String dir = new File(uploadInfo.filePath).getParent();
				if(dir.contains(new File(AppPaths.BAOLIAO_DIR).getAbsolutePath())){
					FileUtils.deleteFile(uploadInfo.filePath);
				}
				
				// On success the task drops TRANSCODE_INFO and takes the output path and its MD5
				// as its new task id, so later steps upload the transcoded file.
				synchronized (dataLock) {
					uploadInfo.removeUploadData("TRANSCODE_INFO");
					uploadInfo.state = UploadState.SUCCESS_TRANSCODE;
					uploadInfo.filePath = dstPath;
					uploadInfo.taskId = Md5Util.getFileMD5(dstPath);
				}
				
				Log.i(logTag, "md:" + uploadInfo.taskId + ", keyset:" + uploadInfo.getKeyset());
				if (listener != null) {
					listener.onStateChanged(uploadInfo);
				}
				// Notifying last means the pool job's finishTask runs only after the listener has
				// seen the new state.
				synchronized (lock) {
					try{
						lock.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int errorCode) {
			try{
				Log.i(logTag, "taskId:" + uploadInfo.taskId + " onError.");
				synchronized (dataLock) {
					uploadInfo.state = UploadState.FAIL_TRANSCODE;
					// -1 is the code onComplete passes when the output file is missing.
					if(errorCode == -1){
						uploadInfo.faileMessage = "Transformer video error : dest file is not exist!";
					} else {
						uploadInfo.faileMessage = String.format("Transformer video error : %d", errorCode);
					}
				}
				TranscodeParams param = transcodeTask.getParams();
				StatEventFactory.triggerCodingEvent(appContext, uploadInfo.taskId, false,
						transcodeTask.getStartTime(), System.currentTimeMillis(), param.srcPath, null);
				
				if (listener != null) {
					listener.onError(uploadInfo);
				}
				synchronized (lock) {
					try{
						lock.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onStopped() {
			try{
				Log.i(logTag, "taskId:" + uploadInfo.taskId + " onStop.");
				synchronized (dataLock) {
					uploadInfo.state = UploadState.STOP_TRANSCODE;
				}
				
				// A stop requested through stopTask sets stopped and is not reported; other stops
				// still call onStateChanged.
				if(!stopped && listener != null){
					listener.onStateChanged(uploadInfo);
				}
				
				synchronized (lock) {
					try{
						lock.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
