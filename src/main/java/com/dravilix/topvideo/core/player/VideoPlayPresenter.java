package com.dravilix.topvideo.core.player;

import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.component.PlayScrollMonitor;
import com.dravilix.topvideo.core.player.component.PlayerComponent;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

/**
 * The presenter that {@link PlayerBuilder} builds: a {@link VideoPlayerPresenter} that also plays
 * what a {@link PlayerComponent} asks for, tells a {@link PlayerCallbacks.PlayerListener} when a
 * video has played to its end, and can keep the screen in portrait.
 */
public class VideoPlayPresenter extends VideoPlayerPresenter implements PlayerComponent.PlayerComponentListener {
    private static final String TAG = "VideoPlayPresenter";

    private FragmentActivity activity;
    private PlayerCallbacks.PlayerListener playerListener;
    private boolean allowRotation = true;
    private boolean autoStart = true;

    public VideoPlayPresenter(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setPlayerListener(PlayerCallbacks.PlayerListener playerListener) {
        this.playerListener = playerListener;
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
            listPlayScrollMonitor.setAutoPlay(autoStart);
        }
        super.setListScrollMonitor(listPlayScrollMonitor);
    }

    @Override
    public void playInWrapper(AbsVideoViewWrapper wrapper, boolean inList) {
        super.playInWrapper(wrapper, inList);
        if (!allowRotation && activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void startPlay(PlayerComponent component, AbsVideoViewWrapper wrapper) {
        Log.d(TAG, "startPlay component: " + component + " wrapper: " + wrapper);
        component.setCurrentVideoWrapper(wrapper);
        playInWrapper(wrapper, true);
    }

    @Override
    public void stopPlay(PlayerComponent component) {
        Log.d(TAG, "stopPlay component: " + component);
        component.setCurrentVideoWrapper(null);
        stopPlayback();
    }

    /**
     * The player reports a video played to its end through this state callback (its stop is
     * reported through onComplete).
     */
    @Override
    public void onError(VideoPlayBean videoPlayBean) {
        super.onError(videoPlayBean);
        if (playerListener != null) {
            playerListener.onPlayOver();
        }
    }

    @Override
    public void release() {
        super.release();
        playerListener = null;
        activity = null;
    }
}
