package com.dravilix.player.core;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravilix.base.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link PlayerController} over the native engine ({@link NativePlayer}): keeps the status,
 * opens the video once both the path and a surface are there, starts playing when it is prepared
 * (from the start position, if one was set) and turns the engine callbacks into
 * {@link MediaPlayerListener} events.
 */
public class MediaPlayer implements PlayerController, OnPreparedListener, OnCompletionListener, OnErrorListener,
        OnBufferingUpdateListener, OnVideoSizeChangedListener {

    private static final String TAG = "MediaPlayer";

    private PlayerControl engine;
    private MediaPlayerListener listener;
    private MediaPlayerStatus status = MediaPlayerStatus.IDLE;
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private String videoPath;
    private int startPos = 0;
    private boolean looping = false;
    private boolean suspended = false;
    private int cropType = 0;
    private int flipType = 0;
    private int volume = -1;
    private final Map<String, Long> options = new HashMap<String, Long>();

    public MediaPlayer() {
        engine = new NativePlayer();
        engine.setOnPreparedListener(this);
        engine.setOnCompletionListener(this);
        engine.setOnErrorListener(this);
        engine.setOnBufferingUpdateListener(this);
        engine.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void setPlayerListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
        surface = null;
        engine.setDisplay(holder);
    }

    public void setSurface(Surface surface) {
        surfaceHolder = null;
        this.surface = surface;
        engine.setSurface(surface);
    }

    /**
     * Engine options by category, as ijkplayer takes them. The native engine has no option call:
     * they are kept here, and its seekTo already lands on the requested time.
     */
    public void setOption(int category, String name, long value) {
        Log.d(TAG, "setOption " + category + " " + name + "=" + value);
        options.put(name, value);
    }

    public void notifySurfaceCreated() {
        Log.d(TAG, "notifySurfaceCreated status: " + status);
        openIfReady();
    }

    public void notifySurfaceChanged(int format, int width, int height) {
        Log.d(TAG, "notifySurfaceChanged " + width + "x" + height);
    }

    public void notifySurfaceDestroyed() {
        Log.d(TAG, "notifySurfaceDestroyed status: " + status);
    }

    /**
     * The engine is opened only with both a path and a surface; whichever comes last opens it.
     */
    private void openIfReady() {
        if (videoPath != null && (surfaceHolder != null || surface != null) && status == MediaPlayerStatus.IDLE) {
            engine.setDataSource(videoPath);
            engine.setVideoCropType(cropType);
            engine.setVideoFlipType(flipType);
            if (volume >= 0) {
                engine.setVolume(volume);
            }
            status = MediaPlayerStatus.PREPARING;
            engine.prepareAsync();
        }
    }

    @Override
    public void resetSurfaceView(SurfaceView surfaceView) {
        setDisplay(surfaceView.getHolder());
    }

    @Override
    public void setVideoPath(String path) {
        Log.d(TAG, "setVideoPath " + path);
        if (status != MediaPlayerStatus.IDLE) {
            reset();
        }
        videoPath = path;
        openIfReady();
    }

    @Override
    public MediaPlayerStatus getStatus() {
        return status;
    }

    @Override
    public boolean isPlaying() {
        return status == MediaPlayerStatus.PLAYING && engine.isPlaying();
    }

    @Override
    public void start() {
        if (status == MediaPlayerStatus.PREPARED || status == MediaPlayerStatus.PAUSED
                || status == MediaPlayerStatus.COMPLETED) {
            if (status == MediaPlayerStatus.COMPLETED) {
                engine.seekTo(0);
            }
            engine.start();
            status = MediaPlayerStatus.PLAYING;
            if (listener != null) {
                listener.onPlayed();
            }
        }
    }

    @Override
    public void pause() {
        if (status == MediaPlayerStatus.PLAYING) {
            engine.pause();
            status = MediaPlayerStatus.PAUSED;
            if (listener != null) {
                listener.onPaused();
            }
        }
    }

    @Override
    public void stop() {
        if (status != MediaPlayerStatus.IDLE) {
            engine.stop();
            status = MediaPlayerStatus.STOPPED;
        }
    }

    /**
     * Back from the background: plays on if it was playing when suspended.
     */
    @Override
    public void resume() {
        if (suspended) {
            suspended = false;
            start();
        }
    }

    @Override
    public void suspend() {
        suspended = status == MediaPlayerStatus.PLAYING;
        pause();
    }

    @Override
    public void release() {
        engine.release();
        status = MediaPlayerStatus.IDLE;
        videoPath = null;
    }

    @Override
    public void reset() {
        engine.reset();
        status = MediaPlayerStatus.IDLE;
        videoPath = null;
        startPos = 0;
    }

    @Override
    public void setStartPos(int pos) {
        startPos = pos;
    }

    @Override
    public void setVideoCropType(int type) {
        cropType = type;
        engine.setVideoCropType(type);
    }

    @Override
    public void setDisplayParams(int width, int height, int fps) {
    }

    @Override
    public int getDefaultRotation() {
        return 0;
    }

    @Override
    public void setVideoFlipType(int type) {
        flipType = type;
        engine.setVideoFlipType(type);
    }

    @Override
    public void setPreviewPath(String path, int width, int height) {
    }

    @Override
    public void setPreviewTail(String path, long size, int width, int height) {
    }

    @Override
    public void setBufferRange(long start, long end) {
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        engine.setVolume(volume);
    }

    @Override
    public void setLooping(boolean loop) {
        looping = loop;
    }

    @Override
    public int getDuration() {
        return status == MediaPlayerStatus.IDLE || status == MediaPlayerStatus.PREPARING ? 0 : (int) engine.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return status == MediaPlayerStatus.IDLE || status == MediaPlayerStatus.PREPARING ? 0 : (int) engine.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        if (status == MediaPlayerStatus.IDLE || status == MediaPlayerStatus.PREPARING) {
            startPos = pos;
        } else {
            engine.seekTo(pos);
            if (status == MediaPlayerStatus.COMPLETED) {
                status = MediaPlayerStatus.PAUSED;
            }
        }
    }

    @Override
    public byte[] getCurrentPlayFrame() {
        return engine.getCurrentPlayFrame();
    }

    @Override
    public String getHostIP() {
        return null;
    }

    @Override
    public long getBitrate() {
        return 0;
    }

    @Override
    public int getDownloadSpeed() {
        return 0;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public void setDecodeMode(int mode) {
    }

    @Override
    public int getVideoWidth() {
        return engine.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return engine.getVideoHeight();
    }

    // ---- engine callbacks, on the main thread ----

    @Override
    public void onPrepared(PlayerControl player) {
        if (status != MediaPlayerStatus.PREPARING) {
            return;
        }
        status = MediaPlayerStatus.PREPARED;
        if (listener != null) {
            listener.onPrepared();
        }
        if (startPos > 0) {
            engine.seekTo(startPos);
        }
        start();
        if (listener != null) {
            listener.onRenderStart();
        }
    }

    @Override
    public void onCompletion(PlayerControl player) {
        if (status != MediaPlayerStatus.PLAYING) {
            return;
        }
        if (looping) {
            engine.seekTo(0);
            engine.start();
            return;
        }
        status = MediaPlayerStatus.COMPLETED;
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onError(PlayerControl player, int errorCode, int extra) {
        status = MediaPlayerStatus.ERROR;
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    @Override
    public void onBufferingUpdate(PlayerControl player, int percent) {
        if (listener != null) {
            listener.onBufferUpdate(percent);
        }
    }

    @Override
    public void onBufferingStart(PlayerControl player) {
        if (listener != null) {
            listener.onBufferStart();
        }
    }

    @Override
    public void onBufferingEnd(PlayerControl player) {
        if (listener != null) {
            listener.onBufferEnd(0);
        }
    }

    @Override
    public void onVideoSizeChanged(PlayerControl player, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChange(width, height);
        }
    }
}
