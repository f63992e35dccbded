/*
 * Engine-level calls: a data source and a display (holder or surface) are set, prepareAsync is
 * called, and events come back through the five On*Listener callbacks, each handed this
 * PlayerControl. Position and duration are longs here, while seekTo takes an int in milliseconds.
 * Flip, crop and volume settings and a frame grab complete the calls a player built on it forwards
 * to the engine.
 */
package com.dravilix.player.core;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The calls of a player engine: {@link NativePlayer} is the one over the native player library.
 */
public interface PlayerControl {

    void prepareAsync();

    void start();

    void stop();

    void release();

    void reset();

    void pause();

    boolean isPlaying();

    void setDataSource(String path);

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    long getCurrentPosition();

    long getDuration();

    void seekTo(int msec);

    void setLooping(boolean looping);

    void setVolume(int volume);

    int getVideoWidth();

    int getVideoHeight();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setVideoFlipType(int type);

    byte[] getCurrentPlayFrame();

    void setVideoCropType(int cropType);
}
