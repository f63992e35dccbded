/*
 * Callback from a PlayerControl engine when it has been prepared for playback.
 */
package com.dravilix.player.core;

public interface OnPreparedListener {
    void onPrepared(PlayerControl player);
}
