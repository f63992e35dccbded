package com.dravilix.player.core;

import android.os.Handler;
import android.os.Looper;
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
 * {@link MediaPlayerListener} events. For the edit screens it keeps a playback range (playing
 * completes at its end, after the tail's time when a tail is set, and starts again from its start),
 * the flip type in effect, and the display, watermark and tail settings the engine is given.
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
    /** Playback range in ms; rangeEnd 0 plays to the end of the video. */
    private long rangeStart = 0;
    private long rangeEnd = 0;
    /** Output size and rate of the display; the watermark and the tail shown after the range. */
    private int[] displayParams;
    private String previewPath;
    private int previewX;
    private int previewY;
    private String tailPath;
    private long tailDuration = 0;
    private int tailX;
    private int tailY;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable rangeEndCheck = new Runnable() {
        @Override
        public void run() {
            checkRangeEnd();
        }
    };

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
                engine.seekTo((int) rangeStart);
            }
            engine.start();
            status = MediaPlayerStatus.PLAYING;
            scheduleRangeEndCheck();
            if (listener != null) {
                listener.onPlayed();
            }
        }
    }

    @Override
    public void pause() {
        if (status == MediaPlayerStatus.PLAYING) {
            handler.removeCallbacks(rangeEndCheck);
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
            handler.removeCallbacks(rangeEndCheck);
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
        suspended |= status == MediaPlayerStatus.PLAYING;
        pause();
    }

    @Override
    public void release() {
        handler.removeCallbacks(rangeEndCheck);
        engine.release();
        status = MediaPlayerStatus.IDLE;
        videoPath = null;
    }

    @Override
    public void reset() {
        handler.removeCallbacks(rangeEndCheck);
        engine.reset();
        status = MediaPlayerStatus.IDLE;
        videoPath = null;
        startPos = 0;
        rangeStart = 0;
        rangeEnd = 0;
        displayParams = null;
        previewPath = null;
        tailPath = null;
        tailDuration = 0;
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
        displayParams = new int[]{width, height, fps};
    }

    /**
     * The flip type the video is shown with: the one last set, which the edit screens take from
     * the file.
     */
    @Override
    public int getDefaultRotation() {
        return flipType;
    }

    @Override
    public void setVideoFlipType(int type) {
        flipType = type;
        engine.setVideoFlipType(type);
    }

    /**
     * The watermark image and where it stands on the output.
     */
    @Override
    public void setPreviewPath(String path, int width, int height) {
        previewPath = path;
        previewX = width;
        previewY = height;
    }

    /**
     * The tail image shown for size ms after the range, and where it stands.
     */
    @Override
    public void setPreviewTail(String path, long size, int width, int height) {
        tailPath = path;
        tailDuration = size;
        tailX = width;
        tailY = height;
        scheduleRangeEndCheck();
    }

    /**
     * Plays only start..end (ms): at the end (and the tail's time) playing completes, and starting
     * again begins at start. Moving there is the caller's seek.
     */
    @Override
    public void setBufferRange(long start, long end) {
        rangeStart = start;
        rangeEnd = end;
        scheduleRangeEndCheck();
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
            scheduleRangeEndCheck();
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

    /**
     * The edit screens seek through this call: mode is the position in ms.
     */
    @Override
    public void setDecodeMode(int mode) {
        seekTo(mode);
    }

    /**
     * While playing with a range end, checks again when the end (and the tail) should be reached.
     */
    private void scheduleRangeEndCheck() {
        handler.removeCallbacks(rangeEndCheck);
        if (status == MediaPlayerStatus.PLAYING && rangeEnd > 0) {
            long left = rangeEnd + tailDuration - engine.getCurrentPosition();
            handler.postDelayed(rangeEndCheck, Math.max(left, 0));
        }
    }

    private void checkRangeEnd() {
        if (status == MediaPlayerStatus.PLAYING && rangeEnd > 0) {
            if (engine.getCurrentPosition() >= rangeEnd + tailDuration) {
                engine.pause();
                onCompletion(engine);
            } else {
                scheduleRangeEndCheck();
            }
        }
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
            engine.seekTo((int) rangeStart);
            engine.start();
            scheduleRangeEndCheck();
            return;
        }
        handler.removeCallbacks(rangeEndCheck);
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
