/*
 * The player interface views use: one MediaPlayerListener stands in for the engine's separate
 * On*Listener callbacks, getStatus exposes a MediaPlayerStatus, and resetSurfaceView moves
 * playback onto another SurfaceView. Unlike PlayerControl, duration and position are ints. It also
 * reports stream details such as host IP, bitrate, download speed and whether the source is live,
 * and takes preview and buffer range settings.
 */
package com.dravilix.player.core;

import android.view.SurfaceView;

/**
 * What a player view asks of its player.
 */
public interface PlayerController {

    void setPlayerListener(MediaPlayerListener listener);

    void resetSurfaceView(SurfaceView surfaceView);

    void setVideoPath(String path);

    MediaPlayerStatus getStatus();

    boolean isPlaying();

    void start();

    void pause();

    void stop();

    void resume();

    void suspend();

    void release();

    void reset();

    void setStartPos(int pos);

    void setVideoCropType(int type);

    void setDisplayParams(int width, int height, int fps);

    int getDefaultRotation();

    void setVideoFlipType(int type);

    void setPreviewPath(String path, int width, int height);

    void setPreviewTail(String path, long size, int width, int height);

    void setBufferRange(long start, long end);

    void setVolume(int volume);

    void setLooping(boolean loop);

    int getDuration();

    int getCurrentPosition();

    void seekTo(int pos);

    byte[] getCurrentPlayFrame();

    String getHostIP();

    long getBitrate();

    int getDownloadSpeed();

    boolean isLive();

    void setDecodeMode(int mode);

    int getVideoWidth();

    int getVideoHeight();
}
