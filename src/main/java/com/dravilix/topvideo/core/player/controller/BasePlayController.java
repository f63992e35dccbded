/*
 * Base for controllers that draw playback controls and listen to player events. It owns a
 * ScheduleTaskHelper that calls onTask with the message id, which drives the repeating progress
 * update and the delayed hiding of the controls. Subclasses schedule through the protected
 * helpers, and release cancels everything still pending.
 */
package com.dravilix.topvideo.core.player.controller;

import android.content.Context;

import com.dravilix.topvideo.core.player.VideoPlayer;

public abstract class BasePlayController extends BasePlayCover implements ScheduleTaskHelper.TaskListener, VideoPlayer.BufferListener, VideoPlayer.ProgressListener, VideoPlayer.ParseListener, VideoPlayer.PlayStateListener {
	protected static final int MSG_UPDATE_PROGRESS = 1;
	protected static final int MSG_HIDE_CONTROLS = 2;
	/**
	 * These are non-final statics, so changing them affects every controller instance.
	 */
	protected static int progressInterval = 1000;
	protected static int hideDelay = 3000;

	private static final String TAG = "BasePlayController";
	private ScheduleTaskHelper messenger = new ScheduleTaskHelper(this);

	public BasePlayController(Context context) {
	}

	public void onAttach() {
	}

	public void onControlsVisibility(boolean show) {
	}

	public void release() {
		removeAllMessages();
	}

	public abstract boolean isControlViewShowing();

	public abstract void showControlView(boolean anim);

	public abstract void hideControlView(boolean anim);

	public void removeAllMessages() {
		messenger.cancelAll();
	}

	protected void sendDelayedMessage(int what, int delay) {
		messenger.scheduleDelayed(what, delay);
	}

	/**
	 * Calls scheduleRepeat; the full-screen controller uses it for the recurring progress update.
	 */
	protected void replaceDelayedMessage(int what, int delay) {
		messenger.scheduleRepeat(what, delay);
	}

	protected void removeMessage(int what) {
		messenger.cancel(what);
	}

}
