/*
 * Buffering callbacks from a PlayerControl engine: progress percent, plus start and end.
 */
package com.dravilix.player.core;

public interface OnBufferingUpdateListener {
    void onBufferingUpdate(PlayerControl player, int percent);

    void onBufferingStart(PlayerControl player);

    void onBufferingEnd(PlayerControl player);
}
