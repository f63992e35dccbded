/*
 * A process-wide singleton that owns the shared FunctionPlayer, registers itself as its listener
 * and relays every event to whichever BasePlayerView last called startPlay. init must run before
 * startPlay, resume or stop, because those use the player field directly. completed records
 * whether the current item's last event was onPlayFinished, and each start or resume clears it.
 */
package com.dravilix.mediaplayer.core;

import android.content.Context;

import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.util.Logger;
import com.dravilix.mediaplayer.widget.BasePlayerView;

import java.util.BitSet;

/**
 * Plays the shared FunctionPlayer in one player view at a time (the current view) and forwards the
 * player's events to that view.
 */
public class PlayerManager implements PlayerListener {

	private static final String TAG = "PlayerManager";

	private static PlayerManager instance;

	private FunctionPlayer player;
	private BasePlayerView currentView;
	private boolean completed = false;

	public static synchronized PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	public void init(Context context) {
		if (player == null) {
			// Always asks for software decoding. The player is fetched only once, and later init
			// calls keep it.
			player = FunctionPlayer.getInstance(context, false);
		}
	}

	public FunctionPlayer getPlayer() {
		return player;
	}

	public BasePlayerView getCurrentView() {
		return currentView;
	}

	public MediaItem getCurrentMediaItem() {
		return player != null ? player.getMediaItem() : null;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/**
	 * Makes the view the current one and plays its item on its surface.
	 */
	public void startPlay(BasePlayerView view) {
		Logger.debug(TAG, "startPlay>>>" + view);
		currentView = view;
		completed = false;
		// The shared player's listener can be replaced through its public setter, so the manager
		// takes it back before each open.
		player.setPlayerListener(this);
		// Detaches the previous view's surface before attaching the new view's holder, so the
		// player renders on one view only.
		player.releaseSurface();
		player.setSurfaceHolder(view.getSurfaceView().getHolder());
		// Returns before the result. onPlayPrepared or onPlayError arrives later through this
		// manager and goes to this view, unless another startPlay has replaced it by then.
		player.open(view.getMediaItem());
	}

	public void resume() {
		completed = false;
		player.setPlayerListener(this);
		player.resume();
	}

	public void stop() {
		// Closes with notify, so the current view gets onPlayerClosed through this manager.
		player.release(true);
	}

	@Override
	public void onPlayProgress(int progress) {
		if (currentView != null) {
			currentView.onPlayProgress(progress);
		}
	}

	@Override
	public void onPlayPrepared(int width, int height, int duration) {
		if (currentView != null) {
			currentView.onPlayPrepared(width, height, duration);
		}
	}

	@Override
	public void onPlayFinished(int sourceType) {
		// Set before forwarding, so the view already reads isCompleted as true inside its own
		// callback.
		completed = true;
		if (currentView != null) {
			currentView.onPlayFinished(sourceType);
		}
	}

	@Override
	public void onPlayStarted() {
		if (currentView != null) {
			currentView.onPlayStarted();
		}
	}

	@Override
	public void onPlayPaused() {
		if (currentView != null) {
			currentView.onPlayPaused();
		}
	}

	@Override
	public void onBufferUpdate(int percent, int arg1, int arg2) {
		if (currentView != null) {
			currentView.onBufferUpdate(percent, arg1, arg2);
		}
	}

	@Override
	public void onTrackInfoChanged(BitSet validJumpPointSet, int source) {
		if (currentView != null) {
			currentView.onTrackInfoChanged(validJumpPointSet, source);
		}
	}

	@Override
	public void onPlayError(int errorType) {
		if (currentView != null) {
			currentView.onPlayError(errorType);
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int extraType) {
		if (currentView != null) {
			currentView.onVideoSizeChanged(width, height, extraType);
		}
	}

	@Override
	public void onPlayerClosed() {
		if (currentView != null) {
			currentView.onPlayerClosed();
		}
	}
}
