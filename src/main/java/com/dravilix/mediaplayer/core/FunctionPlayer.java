package com.dravilix.mediaplayer.core;

import android.content.Context;
import android.view.SurfaceHolder;

import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.util.Logger;

/**
 * NativePlayer with a surface, the item being played and a PlayerListener; one shared instance
 * (getInstance) or one per owner (new FunctionPlayer).
 */
public class FunctionPlayer extends NativePlayer {

	private static final String TAG = "FunctionPlayer";

	private static FunctionPlayer instance;

	private boolean hardwareDecode;
	private PlayerListener playerListener;
	private SurfaceHolder surfaceHolder;
	private MediaItem mediaItem;
	private boolean readyToPlay = false;
	private boolean playWhenReady = true;

	public FunctionPlayer(Context context, boolean hardwareDecode) {
		super(context);
		this.hardwareDecode = hardwareDecode;
	}

	public static synchronized FunctionPlayer getInstance(Context context, boolean hardwareDecode) {
		if (instance == null) {
			instance = new FunctionPlayer(context.getApplicationContext(), hardwareDecode);
		}
		instance.setHardwareDecode(hardwareDecode);
		return instance;
	}

	public void setHardwareDecode(boolean hardwareDecode) {
		this.hardwareDecode = hardwareDecode;
	}

	public void setPlayerListener(PlayerListener listener) {
		this.playerListener = listener;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (holder != null && holder.getSurface() != null) {
			playerattach(holder.getSurface());
		}
	}

	public void releaseSurface() {
		if (surfaceHolder != null) {
			playerdetach();
			surfaceHolder = null;
		}
	}

	public MediaItem getMediaItem() {
		return mediaItem;
	}

	public boolean isReadyToPlay() {
		return readyToPlay;
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
	}

	public boolean isPlaying() {
		return playerIsPlaying() == 1;
	}

	public int getCurrentPosition() {
		return playergetCurrentTime();
	}

	/**
	 * Opens the item at its start position; on success reports onPlayPrepared and starts playing
	 * when playWhenReady is set, else reports onError with the open result.
	 */
	public void open(MediaItem item) {
		mediaItem = item;
		if (item == null) {
			return;
		}
		int result = playeropen(item.getPlayPath(), item.getStartPosition() / 1000.0, 0, 0, 0, hardwareDecode ? 1 : 0);
		Logger.debug(TAG, "open>>>" + item.getPlayPath() + " result=" + result);
		if (result < 0) {
			readyToPlay = false;
			if (playerListener != null) {
				playerListener.onError(result);
			}
			return;
		}
		readyToPlay = true;
		if (playerListener != null) {
			playerListener.onPlayPrepared(playergetVideoWidth(), playergetVideoHeight(), playergetDuration());
		}
		if (playWhenReady) {
			resume();
		}
	}

	public void resume() {
		if (readyToPlay && playerplay() >= 0 && playerListener != null) {
			playerListener.onPlayStart();
		}
	}

	public void pause() {
		if (readyToPlay) {
			playerpause();
		}
	}

	public void reset() {
		readyToPlay = false;
		_reset();
	}

	/**
	 * Closes the opened item without telling the listener.
	 */
	public void closePurely() {
		readyToPlay = false;
		playerclose();
	}

	/**
	 * Closes the opened item; notify reports onPlayStop and onRelease to the listener.
	 */
	public void release(boolean notify) {
		readyToPlay = false;
		playerclose();
		if (notify && playerListener != null) {
			playerListener.onPlayStop();
			playerListener.onRelease();
		}
	}

	public void destroy() {
		playernative_release();
		if (instance == this) {
			instance = null;
		}
	}
}
