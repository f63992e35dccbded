package com.dravilix.topvideo.core.player;

/**
 * Callbacks of a {@link VideoPlayPresenter} about the video it plays.
 */
public class PlayerCallbacks {

    /**
     * Told when the playing video has played to its end.
     */
    public interface PlayerListener {
        void onPlayOver();
    }
}
