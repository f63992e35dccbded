// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): plays the panorama
// video with the platform's MediaPlayer onto the renderer's surface, and reports to a PlaybackListener.
package com.jalravex.ads.vrlib;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.jalravex.ads.vrlib.constant.PanoStatus;

public class PlaybackController {
    private static final String TAG = "PlaybackController";

    public interface PlaybackListener {
        void onStatusChanged();

        void onPrepared();

        void onFinished();
    }

    private final StatusHelper statusHelper;
    private final String filePath;
    private MediaPlayer mediaPlayer;
    private PlaybackListener playbackListener;
    private boolean prepared;

    PlaybackController(StatusHelper statusHelper, String filePath) {
        this.statusHelper = statusHelper;
        this.filePath = filePath;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /** Called by the renderer once its surface exists: opens the video and starts it when prepared. */
    void openVideo(Surface surface) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
                setStatus(PanoStatus.PLAYING);
                if (playbackListener != null) {
                    playbackListener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setStatus(PanoStatus.FINISHED);
                if (playbackListener != null) {
                    playbackListener.onFinished();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + filePath, e);
        }
    }

    private void setStatus(PanoStatus status) {
        statusHelper.setPanoStatus(status);
        if (playbackListener != null) {
            playbackListener.onStatusChanged();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setStatus(PanoStatus.PAUSED_BY_USER);
        }
    }

    public void resume() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            setStatus(PanoStatus.PLAYING);
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
