package com.dravilix.topvideo.core.player.listener;

/**
 * 播放事件监听器
 *
 */
public interface PlayerEventListener {

    /**
     * Called when the video starts playing.
     */
    void onPlayStart();

    /**
     * Called when the video stops playing.
     */
    void onPlayStop();

}
