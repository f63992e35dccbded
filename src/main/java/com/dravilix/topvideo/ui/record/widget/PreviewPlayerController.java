/*
 * Drives a preview window over a MediaPlayerView. play loads a video starting at startPos, seekTo
 * moves the window and starts playback, and setCropEnd sets the window's length. Playback
 * callbacks from the view start and stop a 100 ms polling loop on handler. Each tick either
 * reports the offset into the window, or, once the length is reached, pauses, rewinds to startPos
 * and signals completion. The loop, startPos and cropEnd are shared between the public calls and
 * the callbacks.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.dravilix.base.utils.Log;
import com.dravilix.player.core.PlaybackListener;
import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.topvideo.core.player.VideoPlayBean;

/**
 * Plays the crop window of a video in a MediaPlayerView: from the window's start for cropEnd ms,
 * then pauses and goes back to the start. While playing it reports the time played in the window.
 */
public class PreviewPlayerController extends PlaybackListener {
    private static final String TAG = "PreviewPlayerController";
    private static final int PROGRESS_INTERVAL_MS = 100;

    private MediaPlayerView playerView;
    private Listener listener;
    /**
     * Created with the constructing thread's looper, so the polling ticks run on that thread.
     */
    private Handler handler = new Handler();
    /** Start of the window in the video, ms. */
    private int startPos = 0;
    /** Length of the window, ms; 0 = up to the end of the video. */
    private int cropEnd = 0;

    /**
     * A single runnable instance, so removeCallbacks with it cancels any pending tick.
     */
    private Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            checkProgress();
        }
    };

    public PreviewPlayerController(Context context, MediaPlayerView playerView) {
        this.playerView = playerView;
        playerView.setMediaPlayerListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void play(VideoPlayBean bean) {
        Log.d(TAG, "play " + bean.path);
        playerView.setVideoCropType(bean.cropType);
        playerView.setVideoFlipType(bean.flipType);
        // Uses the window start set by an earlier seekTo, or 0 if there was none.
        playerView.setStartPos(startPos);
        playerView.setVideoPath(bean.path);
    }

    public void pause() {
        playerView.pause();
    }

    public void setCropEnd(int cropEnd) {
        this.cropEnd = cropEnd;
    }

    /**
     * Moves the window to start at position and plays it from there.
     */
    public void seekTo(int position) {
        startPos = position;
        playerView.seekTo(position);
        playerView.start();
    }

    public void showPreview(Bitmap bitmap) {
        playerView.setPreviewData(bitmap);
    }

    public void onPause() {
        playerView.suspend();
    }

    public void onResume() {
        playerView.resume();
    }

    public void release() {
        handler.removeCallbacks(progressChecker);
        playerView.release();
    }

    private void checkProgress() {
        // Example: startPos 2000, cropEnd 5000 and position 7100 give played 5100, which ends the
        // window. At position 4500, played 2500 is reported and the next tick is posted 100 ms
        // later.
        int played = playerView.getCurrentPosition() - startPos;
        if (cropEnd > 0 && played >= cropEnd) {
            handler.removeCallbacks(progressChecker);
            playerView.pause();
            playerView.seekTo(startPos);
            if (listener != null) {
                listener.onPlayComplete();
            }
            return;
        }
        if (listener != null) {
            listener.onProgressUpdate(played);
        }
        handler.postDelayed(progressChecker, PROGRESS_INTERVAL_MS);
    }

    @Override
    public void onPlayed() {
        // Cancel any pending tick first, so a repeated onPlayed never runs two polling loops at
        // once.
        handler.removeCallbacks(progressChecker);
        checkProgress();
    }

    @Override
    public void onPaused() {
        handler.removeCallbacks(progressChecker);
    }

    @Override
    public void onCompleted() {
        handler.removeCallbacks(progressChecker);
        if (listener != null) {
            listener.onPlayComplete();
        }
    }

    public interface Listener {
        void onPlayComplete();

        /**
         * @param position ms played since the start of the window
         */
        void onProgressUpdate(int position);
    }
}
