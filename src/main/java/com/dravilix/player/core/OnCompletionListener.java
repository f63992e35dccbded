/*
 * Callback from a PlayerControl engine when playback reaches the end.
 */
package com.dravilix.player.core;

public interface OnCompletionListener {
    void onCompletion(PlayerControl player);
}
