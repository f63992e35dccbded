package com.dravilix.topvideo.core.player.binder;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.PlayerEventSource;
import com.dravilix.topvideo.core.player.PlayerModeCallbacks;

/**
 * Binds the presenter's screen state to a page: the player has gone full screen (landscape) or
 * back to portrait.
 */
public class PlayerStateBinder implements PlayerEventSource.PageVisibilityCallback {
    private static final String TAG = "PlayerStateBinder";

    private PlayerModeCallbacks.PlayerModeListener listener;

    public PlayerStateBinder(PlayerModeCallbacks.PlayerModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageShown() {
        Log.d(TAG, "full screen");
        listener.onSwitchToFullScreen();
    }

    @Override
    public void onPageHidden() {
        Log.d(TAG, "exit full screen");
        listener.onExitFullScreen();
    }
}
