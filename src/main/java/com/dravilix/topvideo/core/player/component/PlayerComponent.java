package com.dravilix.topvideo.core.player.component;

import android.view.ViewGroup;

import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

/**
 * A part of a page that decides by itself which wrapper plays, for example a list that plays the
 * item scrolled to; it asks its {@link PlayerComponentListener} to start and stop playing.
 */
public interface PlayerComponent {

    interface PlayerComponentListener {
        void startPlay(PlayerComponent component, AbsVideoViewWrapper wrapper);

        void stopPlay(PlayerComponent component);
    }

    void setPlayerComponentListener(PlayerComponentListener callback);

    boolean isFullScreen();

    AbsVideoViewWrapper getCurrentVideoWrapper();

    void setCurrentVideoWrapper(AbsVideoViewWrapper videoViewWrapper);

    ViewGroup getVideoContainer();

    void setVideoContainer(ViewGroup parent);

    boolean onBackPressed();

    void onPlayComplete();

    void onScreenModeChanged(boolean isNormal);

    void release();
}
