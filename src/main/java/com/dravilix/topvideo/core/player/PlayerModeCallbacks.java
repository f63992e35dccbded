package com.dravilix.topvideo.core.player;

/**
 * Callbacks of a {@link VideoPlayPresenter} about where the player is shown: in the list or on
 * the detail page, in portrait or in full screen.
 */
public class PlayerModeCallbacks {

    public interface PlayerModeListener {
        void onIntoPageMode();

        void onIntoListMode();

        void onSwitchToFullScreen();

        void onExitFullScreen();
    }
}
