/*
 * Callbacks a player view receives for preparation, first render, play and pause, buffering,
 * completion, errors and video size changes.
 */
package com.dravilix.player.core;

/**
 * Player events as the views see them; all arrive on the main thread.
 */
public interface MediaPlayerListener {
    void onPrepared();

    void onRenderStart();

    void onPlayed();

    void onPaused();

    void onBufferStart();

    void onBufferUpdate(int percent);

    void onBufferEnd(int sec);

    void onCompleted();

    void onError(int error);

    void onVideoSizeChange(int width, int height);
}
