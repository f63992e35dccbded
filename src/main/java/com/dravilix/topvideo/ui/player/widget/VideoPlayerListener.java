/*
 * Lets a list video view tell its owner when a video needs to start, has started and has stopped,
 * by list position.
 */
package com.dravilix.topvideo.ui.player.widget;

/**
 * Told by a list video view when its video at a list position needs to start, has started and
 * has stopped (with the play position reached).
 */
public interface VideoPlayerListener {

    void onVideoNeedStart(int position);

    void onVideoStarted(int position);

    void onVideoStopped(int position, int playPosition);
}
