/*
 * Wraps the native player calls in a small state machine that runs on a main-looper handler. open
 * calls the native open at once but delivers the outcome in a posted runnable tagged with a
 * session number. reset, closePurely and release bump that number, so a posted outcome from an
 * older open finds a mismatch and does nothing. Once readyToPlay is set, resume starts playback
 * and a self-rescheduling progress task that reports the position until playback stops. The static
 * instance is shared through getInstance and cleared by destroy.
 */
package com.dravilix.mediaplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.util.Logger;

/**
 * NativePlayer with a surface, the item being played and a PlayerListener; one shared instance
 * (getInstance) or one per owner (new FunctionPlayer). While playing, the position is reported
 * every second, and the end of the media as onPlayFinished.
 */
public class FunctionPlayer extends NativePlayer {

	private static final String TAG = "FunctionPlayer";

	private static final long PROGRESS_INTERVAL_MS = 1000;

	private static FunctionPlayer instance;

	private boolean hardwareDecode;
	private PlayerListener playerListener;
	private SurfaceHolder surfaceHolder;
	private MediaItem mediaItem;
	private boolean readyToPlay = false;
	private boolean playWhenReady = true;
	private boolean progressRunning = false;
	/** counts open, reset and close calls, so a late open result is dropped */
	private int openSession = 0;
	/**
	 * Bound to the main looper, so open results and progress reports run on the main thread
	 * whatever thread calls open or resume.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling once destroy has cleared progressRunning or a reset or close has
			// cleared readyToPlay. Clearing the flag here lets the next resume post the task
			// again.
			if (!progressRunning || !readyToPlay) {
				progressRunning = false;
				return;
			}
			int position = getCurrentPosition();
			if (playerListener != null) {
				playerListener.onPlayProgress(position);
			}
			// While still playing, it polls again each second. Otherwise the loop ends, and only a
			// position at or past the duration counts as finished, so a pause reports no finish.
			if (isPlaying()) {
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
				return;
			}
			progressRunning = false;
			// the native player stops by itself at the end of the media
			if (position >= getDuration() && playerListener != null) {
				playerListener.onPlayFinished(position);
			}
		}
	};

	public FunctionPlayer(Context context, boolean hardwareDecode) {
		super(context);
		this.hardwareDecode = hardwareDecode;
	}

	public static synchronized FunctionPlayer getInstance(Context context, boolean hardwareDecode) {
		if (instance == null) {
			instance = new FunctionPlayer(context.getApplicationContext(), hardwareDecode);
		}
		// Runs on every call, so the latest caller's decode choice applies to the next open, not
		// only the choice of whoever created the instance.
		instance.setHardwareDecode(hardwareDecode);
		return instance;
	}

	/**
	 * Closes and destroys the shared instance; the next getInstance creates a new one.
	 */
	public static synchronized void releaseInstance() {
		if (instance != null) {
			// Order matters: detach the surface, close with onPlayerClosed to the listener, then
			// free the native side.
			instance.releaseSurface();
			instance.release(true);
			instance.destroy();
		}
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
		// Attaches only when the holder already has a surface; otherwise the holder is kept but
		// nothing is attached.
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

	public int getDuration() {
		return playergetDuration();
	}

	public void seekTo(int msec) {
		// Seeks are ignored until an open has succeeded, and again after a reset or close.
		if (readyToPlay) {
			playerseek(msec);
		}
	}

	/**
	 * Opens the item at its start position. As with the native player's own events, the result
	 * comes on the main thread afterwards: onPlayPrepared (then playing when playWhenReady is
	 * set), or onPlayError with the open result. A reset or close before then drops it.
	 */
	public void open(MediaItem item) {
		mediaItem = item;
		// Incremented even for a null item, so a null open also cancels any pending result from an
		// earlier open.
		final int session = ++openSession;
		if (item == null) {
			return;
		}
		// The start position is divided by 1000.0, so a start position of 90500 is passed as 90.5.
		// The last argument is 1 for hardware decoding and 0 otherwise.
		final int result = playeropen(item.getPlayPath(), item.getStartPosition() / 1000.0, 0, 0, 0, hardwareDecode ? 1 : 0);
		Logger.debug(TAG, "open>>>" + item.getPlayPath() + " result=" + result);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (session != openSession) {
					return;
				}
				// A negative open result counts as an error and is passed on unchanged as the
				// error code.
				if (result < 0) {
					readyToPlay = false;
					if (playerListener != null) {
						playerListener.onPlayError(result);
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
		});
	}

	public void resume() {
		// The progress task is posted only when none is pending, so repeated resume calls never
		// run two polling loops. onPlayStarted is sent only when the native play call returns a
		// non-negative result.
		if (readyToPlay && playerplay() >= 0) {
			if (!progressRunning) {
				progressRunning = true;
				handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
			}
			if (playerListener != null) {
				playerListener.onPlayStarted();
			}
		}
	}

	public void pause() {
		// onPlayPaused needs both the ready check and a non-negative native pause result.
		if (readyToPlay && playerpause() >= 0 && playerListener != null) {
			playerListener.onPlayPaused();
		}
	}

	public void reset() {
		// Unlike release, this tells the listener nothing and calls the native reset instead of
		// close.
		readyToPlay = false;
		openSession++;
		_reset();
	}

	/**
	 * Closes the opened item without telling the listener.
	 */
	public void closePurely() {
		readyToPlay = false;
		openSession++;
		playerclose();
	}

	/**
	 * Closes the opened item; notify reports onPlayerClosed to the listener.
	 */
	public void release(boolean notify) {
		readyToPlay = false;
		openSession++;
		playerclose();
		if (notify && playerListener != null) {
			playerListener.onPlayerClosed();
		}
	}

	public void destroy() {
		progressRunning = false;
		// Cancels a pending progress poll before the native side is freed, so the poll never
		// queries a released player.
		handler.removeCallbacks(progressTask);
		playernative_release();
		// Only the shared instance clears the static field; destroying a separately built player
		// leaves getInstance's player in place.
		if (instance == this) {
			instance = null;
		}
	}
}
