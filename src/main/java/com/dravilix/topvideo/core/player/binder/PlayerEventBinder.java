package com.dravilix.topvideo.core.player.binder;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.PlayerModeCallbacks;
import com.dravilix.topvideo.core.player.PlayerViewHandler;

/**
 * Binds the presenter's page switches to a page: the player has gone from the list onto the
 * detail page, or back into the list.
 */
public class PlayerEventBinder implements PlayerViewHandler.PlayerViewCallback {
    private static final String TAG = "PlayerEventBinder";

    private PlayerModeCallbacks.PlayerModeListener listener;

    public PlayerEventBinder(PlayerModeCallbacks.PlayerModeListener listener) {
        this.listener = listener;
    }

    /**
     * Called once playback has moved back into the list.
     */
    @Override
    public void onEnterFullScreen() {
        Log.d(TAG, "into list mode");
        listener.onIntoListMode();
    }

    /**
     * Called once playback has moved onto the detail page.
     */
    @Override
    public void onExitFullScreen() {
        Log.d(TAG, "into page mode");
        listener.onIntoPageMode();
    }
}
