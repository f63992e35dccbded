/*
 * The calls a control bar uses to drive and query a video view: play, pause and seek commands,
 * plus the position, duration, buffer and capability queries it needs to draw itself.
 */
package com.dravilix.mediaplayer.video;

/**
 * Play controls of a video view, as its control bars use them.
 */
public interface PlayerCallback {

    void start();

    /**
     * Starts now if the player is ready, else as soon as it is.
     */
    void startWhenReady();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    int getCurrentState();
}
