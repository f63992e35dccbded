/*
 * Extends the base play state with portrait-only flags (full screen, cover, start button, error)
 * and the current MediaItem. Root-view clicks are turned into ControlListener calls. Unlike the
 * landscape bar, this class never drives the player itself: both play and pause go to the
 * listener, so nothing happens until setControlListener has been called.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.view.View;

import com.dravilix.base.utils.Log;
import com.dravilix.mediaplayer.core.bean.MediaItem;

/**
 * Control bar of the small (portrait) player: a click on it plays or pauses.
 */
public class PortraitControlView extends BaseControlView {

    private static final String TAG = "PortraitControlView";

    private ControlListener controlListener;
    private boolean fullScreenEnable = true;
    private boolean coverVisible = true;
    private boolean startButtonVisible = true;
    private boolean errorShown = false;
    private MediaItem mediaItem;

    public interface ControlListener {
        boolean onRequestFullScreen();

        boolean onClickFullScreenButton();

        boolean onClickPause();

        void onStartHoldToSeek();

        /** @return the position sought to, or -1 */
        int onHoldToSeek(int direction);

        boolean onClickPlay();

        void onStopHoldToSeek();

        void onPaused();
    }

    public PortraitControlView(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    public void initViews() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener == null) {
                    return;
                }
                // The request is chosen from the paused flag, so during preparing, which counts as
                // not paused, a click asks for a pause.
                if (isPaused()) {
                    controlListener.onClickPlay();
                } else {
                    controlListener.onClickPause();
                }
            }
        });
    }

    public void setControlListener(ControlListener listener) {
        this.controlListener = listener;
    }

    public void setFullScreenEnable(boolean enable) {
        this.fullScreenEnable = enable;
    }

    /**
     * The reason is only logged; the reset always clears play state, the error flag and the tip.
     */
    public void resetUi(String reason) {
        Log.d(TAG, "resetUi>>>" + reason);
        resetPlayState();
        errorShown = false;
        showPlayTip(false);
    }

    public void setProgress(int progress, int duration) {
        setPlayPosition(progress);
        setDuration(duration);
    }

    public void setInitialDuration(int duration) {
        // Fills in a duration only while none is known. For example, 0 becomes 15000, but a known
        // 20000 is kept.
        if (getDuration() <= 0) {
            setDuration(duration);
        }
    }

    /**
     * Sets the same state as onPlayError, but is started from outside and does not go through the
     * player event.
     */
    public void showPlayError() {
        errorShown = true;
        setPauseState(true);
        hideBufferViews();
    }

    public void setCoverVisible(boolean visible) {
        coverVisible = visible;
    }

    public void setStartButtonVisible(boolean visible, String reason) {
        Log.d(TAG, "setStartButtonVisible>>>" + visible + "," + reason);
        startButtonVisible = visible;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public void onPlayPaused() {
        super.onPlayPaused();
        if (controlListener != null) {
            controlListener.onPaused();
        }
    }

    @Override
    public void onPlayError(int errorType) {
        // After the base class marks the bar paused and hides the buffer views, the error flag is
        // raised as well.
        super.onPlayError(errorType);
        errorShown = true;
    }
}
