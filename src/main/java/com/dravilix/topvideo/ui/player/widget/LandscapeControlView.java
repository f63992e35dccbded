/*
 * Extends the base play state with the landscape page's own data: title, ref url, max progress and
 * an exit tip. It also turns root-view clicks and the back key into ControlListener calls. Both
 * kinds of input are ignored until setControlEnable(true) has been called and a listener has been
 * set. The page is always asked first, and the player is driven directly only when the page leaves
 * a play request unhandled.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

/**
 * Control bar of the full-screen (landscape) player: title, a click plays or pauses, the back key
 * leaves full screen unless the page handles it.
 */
public class LandscapeControlView extends BaseControlView {

    private ControlListener controlListener;
    /**
     * False by default, so clicks and the back key do nothing until the page enables the controls.
     */
    private boolean controlEnable = false;
    private String title;
    private String refUrl;
    private int maxProgress;
    private boolean exitTipEnabled = false;
    private boolean exitTipShown = false;

    public interface ControlListener {
        /** @return true when the page handled the back key itself */
        boolean onBackPressed();

        void onClickBack();

        void onHidePlayTip();

        /** @return true when the page took over the play request */
        boolean onClickPlay();

        void onPaused();
    }

    public LandscapeControlView(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    public void initViews() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controlEnable || controlListener == null) {
                    return;
                }
                // The tip is dismissed before the play or pause action, so one click does both.
                if (isPlayTipVisible()) {
                    controlListener.onHidePlayTip();
                }
                if (isPaused()) {
                    // The page gets the first chance to play. Only when onClickPlay returns false,
                    // and a player is attached, is the player resumed here.
                    if (!controlListener.onClickPlay() && player != null) {
                        player.resume();
                    }
                } else if (player != null) {
                    player.pause();
                }
            }
        });
    }

    public void setControlListener(ControlListener listener) {
        this.controlListener = listener;
    }

    public void setControlEnable(boolean enable) {
        this.controlEnable = enable;
    }

    public void setParentTouchListener(View.OnTouchListener listener) {
        rootView.setOnTouchListener(listener);
    }

    /**
     * Also forgets that the exit tip was shown, so a new session can show it again.
     */
    public void resetUi() {
        resetPlayState();
        showPlayTip(false);
        exitTipShown = false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setExitTipEnabled(boolean enabled) {
        this.exitTipEnabled = enabled;
    }

    /**
     * Shows the tip that a further back leaves the page, if it is enabled.
     */
    public void showExitTip() {
        // With the tip disabled this call has no effect, and exitTipShown stays as it was.
        if (exitTipEnabled) {
            exitTipShown = true;
        }
    }

    /**
     * The back key goes to the page while these controls show; unhandled, it is a click on back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is claimed only when all four conditions hold; otherwise false lets the activity
        // handle the back key normally.
        if (keyCode != KeyEvent.KEYCODE_BACK || !controlEnable || !isVisible() || controlListener == null) {
            return false;
        }
        if (!controlListener.onBackPressed()) {
            controlListener.onClickBack();
        }
        return true;
    }

    @Override
    public void onPlayPrepared(int width, int height, int duration) {
        super.onPlayPrepared(width, height, duration);
        // The progress maximum follows the prepared duration, overwriting any value set earlier
        // through setMaxProgress.
        maxProgress = duration;
    }

    @Override
    public void onPlayPaused() {
        // The base state is updated first, so isPaused is already true when the listener hears
        // about the pause.
        super.onPlayPaused();
        if (controlListener != null) {
            controlListener.onPaused();
        }
    }
}
