/*
 * Callback from a PlayerControl engine reporting an error code with an extra value.
 */
package com.dravilix.player.core;

public interface OnErrorListener {
    /**
     * @param errorCode one of the NativePlayer E_* codes
     */
    void onError(PlayerControl player, int errorCode, int extra);
}
