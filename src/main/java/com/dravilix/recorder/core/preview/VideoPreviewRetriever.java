/*
 * Base for frame retrievers: every request runs on one HandlerThread created in the constructor.
 * requestPreviewAt posts a single-frame task to the front of the queue, replacing any pending one.
 * requestMultiPreview posts a task that captures count evenly spaced frames between two positions
 * and can be cancelled between frames. Results reach the PreviewCallback on that thread. release
 * queues a message that, on the same thread, cancels pending tasks, calls releaseRetriever and
 * quits the thread, after which the handler is null and no requests may follow.
 */
package com.dravilix.recorder.core.preview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dravilix.base.utils.Log;

public abstract class VideoPreviewRetriever {

	private static final String TAG = "VideoPreviewRetriever";
	private static final String THREAD_NAME = "preview_thread";
	private HandlerThread handlerThread;
	private PreviewHandler handler;
	private PreviewCallback callback;
	/**
	 * Seconds kept clear at each end of the video by requestEvenPreviews.
	 */
	private static final float EDGE_OFFSET = 0.5f;
	private MultiPreviewTask multiTask;
	private Runnable singleTask;

	public VideoPreviewRetriever() {
		handlerThread = null;
		startThread();
	}

	public void startThread() {
		handlerThread = new HandlerThread(THREAD_NAME);
		handlerThread.start();
		// The handler is bound to the new thread's looper, so posted tasks run there one at a time
		// in order.
		handler = new PreviewHandler(handlerThread.getLooper());
	}

	public void setCallback(PreviewCallback callback) {
		this.callback = callback;
	}

	public abstract void setDataSource(String url);

	public abstract int getWidth();

	public abstract int getHeight();

	protected abstract void releaseRetriever();

	public abstract double getDuration();

	public abstract double getFrameRate();

	public abstract double getBitRate();

	public void stopMultiTask() {
		Log.d(TAG, "stopMultiTask");
		if (multiTask != null) {
			// The flag stops a running task before its next frame; removeCallbacks only drops the
			// task if it has not started.
			multiTask.cancel();
			handler.removeCallbacks(multiTask);
			multiTask = null;
		}
	}

	public void stopSingleTask() {
		Log.d(TAG, "stopSingleTask");
		if (singleTask != null) {
			// A single task has no cancel flag, so a capture already running completes and still
			// reports to the callback.
			handler.removeCallbacks(singleTask);
			singleTask = null;
		}
	}

	public void release() {
		Log.d(TAG, "release");
		// Queued normally, so work posted earlier runs first, while a later requestPreviewAt jumps
		// ahead of it.
		handler.sendEmptyMessage(PreviewHandler.MSG_RELEASE);
	}

	public void dispose() {
		releaseRetriever();
		// Quitting ends the looper, so anything still queued never runs.
		handlerThread.quit();
		callback = null;
		handler = null;
	}

	public int requestPreviewAt(double pos) {
		Log.d(TAG, "getPreviewAt pos =" + pos);
		stopSingleTask();
		singleTask = new SinglePreviewTask(pos);
		// Goes ahead of any queued multi task but does not interrupt one already running.
		handler.postAtFrontOfQueue(singleTask);
		return 0;
	}

	public void requestMultiPreview(double start, double end, int count) {
		Log.d(TAG, "getMultiPreview start =" + start + " end=" + end
				+ " count=" + count);
		stopMultiTask();
		multiTask = new MultiPreviewTask(start, end, count);
		handler.post(multiTask);
	}

	public void requestEvenPreviews(int count) {
		Log.d(TAG, "getMultiPreview count =" + count);
		// For a 10 s video and count 5, the range is 0.5 to 9.5, giving frames at 0.5, 2.75, 5.0,
		// 7.25 and 9.5. getDuration runs on the caller's thread.
		requestMultiPreview(EDGE_OFFSET, getDuration() - EDGE_OFFSET, count);
	}

	public Bitmap getFrameAt(double pos) {
		// Runs synchronously on the caller's thread, without the lock the posted tasks take.
		return captureFrameAt(pos);
	}

	protected abstract Bitmap captureFrameAt(double pos);

	private class SinglePreviewTask implements Runnable {

		private double pos = 0;

		public SinglePreviewTask(double pos) {
			Log.d(TAG, "VideoSinglePreviewTask pos =" + pos);
			this.pos = pos;
		}

		@Override
		public void run() {
			Log.d(TAG, "VideoSinglePreviewTask start =" + pos);
			// Takes the same monitor as the release handling.
			synchronized (VideoPreviewRetriever.this) {
				Bitmap bmp = captureFrameAt(pos);
				if (callback != null) {
					callback.onSingleCaptured(pos, bmp);
				}
				Log.d(TAG, "VideoSinglePreviewTask end =" + pos);
			}
		}
	}

	private class MultiPreviewTask implements Runnable {

		private volatile boolean canceled = false;
		private int count = -1;
		private double startPos = -1.0f;
		private double endPos = -1.0f;

		public MultiPreviewTask(double start, double end, int count) {
			this.count = count;
			startPos = start;
			endPos = end;
		}

		public void cancel() {
			canceled = true;
			Log.d(TAG, "cancelTask isCanceled=" + canceled);
		}

		@Override
		public void run() {
			Bitmap bmp = null;
			int realCount = 0;
			// Cancellation is checked before each frame, so a cancelled task ends between
			// captures; realCount also counts frames whose bitmap was null.
			for (int i = 0; i < count && !canceled; i++) {
				// computeSpacedPosition spreads the points across end minus start including both
				// ends and rounds down to three decimals; startPos then shifts them into place.
				double pos = startPos
						+ PreviewUtils.computeSpacedPosition(i, count, endPos
								- startPos);
				Log.d(TAG, "VideoMultiPreviewTask start =" + startPos + "i=" + i
						+ " isCanceled=" + canceled);
				bmp = captureFrameAt(pos);
				if (bmp == null) {
					Log.e(TAG,
							"VideoMultiPreviewTask getPreviewCaptureAt bmp ==null i="
									+ i);
				}
				if (callback != null) {
					// A null frame is still reported with its index so the receiver can tell it
					// failed.
					callback.onMultiCaptured(i, pos, bmp);
				}
				realCount++;
				Log.d(TAG, "VideoMultiPreviewTask end =" + pos + " i=" + i);
			}
			// Completion is reported only for batches of more than one; after a cancel, realCount
			// is below count.
			if (null != callback && count > 1) {
				callback.onMultiDone(realCount);
			}
		}
	}

	private class PreviewHandler extends Handler {

		public PreviewHandler(Looper looper) {
			super(looper);
		}

		public static final int MSG_RELEASE = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RELEASE:
				synchronized (VideoPreviewRetriever.this) {
					// Pending tasks are cleared before dispose frees the retriever, all under the
					// instance lock.
					stopMultiTask();
					stopSingleTask();
					dispose();
				}
				break;
			default:
				break;
			}
		}
	}
}
