/*
 * Adds two page options on top of VideoPlayerPresenter. The autoplay flag is pushed into any list
 * scroll monitor as it is attached, and a portrait lock is applied each time a wrapper starts
 * playing. It keeps its own activity reference and clears it on release, after which the portrait
 * lock is skipped.
 */
package com.dravilix.topvideo.core.player;

import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;

import com.dravilix.topvideo.core.player.component.PlayScrollMonitor;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

/**
 * The presenter that {@link PlayerBuilder} builds: a {@link VideoPlayerPresenter} that can keep the
 * screen in portrait.
 */
public class VideoPlayPresenter extends VideoPlayerPresenter {

    private FragmentActivity activity;
    private boolean allowRotation = true;
    private boolean autoStart = true;

    public VideoPlayPresenter(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * False keeps the screen in portrait also while a video plays.
     */
    public void setAllowRotation(boolean allowRotation) {
        this.allowRotation = allowRotation;
    }

    /**
     * Whether a list scroll monitor handed to this presenter starts items by itself.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public void setListScrollMonitor(PlayScrollMonitor listPlayScrollMonitor) {
        if (listPlayScrollMonitor != null) {
            // The flag is read only when the monitor is attached, so calling setAutoStart later
            // does not reach a monitor already set; a null monitor is passed to the parent
            // unchanged.
            listPlayScrollMonitor.setAutoPlay(autoStart);
        }
        super.setListScrollMonitor(listPlayScrollMonitor);
    }

    @Override
    public void playInWrapper(AbsVideoViewWrapper wrapper, boolean inList) {
        super.playInWrapper(wrapper, inList);
        // Runs after the parent's playInWrapper on every call, so the lock is applied again for
        // each video played.
        if (!allowRotation && activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void release() {
        super.release();
        activity = null;
    }
}
