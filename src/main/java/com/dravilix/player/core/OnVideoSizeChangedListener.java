/*
 * Callback from a PlayerControl engine with the video's new width and height.
 */
package com.dravilix.player.core;

public interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(PlayerControl player, int width, int height);
}
