/*
 * A subclass that overrides, for example, only onCompleted and onError inherits empty bodies for
 * the other eight callbacks, so every MediaPlayerListener method can be called on it without
 * checks. Being abstract, it is never instantiated directly.
 */
package com.dravilix.player.core;

/**
 * MediaPlayerListener whose callbacks do nothing, so a listener overrides only the events it
 * needs.
 */
public abstract class PlaybackListener implements MediaPlayerListener {
    @Override
    public void onPrepared() {
    }

    @Override
    public void onRenderStart() {
    }

    @Override
    public void onPlayed() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onBufferStart() {
    }

    @Override
    public void onBufferUpdate(int percent) {
    }

    @Override
    public void onBufferEnd(int sec) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
    }
}
