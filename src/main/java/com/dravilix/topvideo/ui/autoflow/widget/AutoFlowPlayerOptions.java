package com.dravilix.topvideo.ui.autoflow.widget;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;
import com.dravilix.topvideo.core.player.controller.PortraitController;

/**
 * Portrait controls of the auto-flow list. On each progress tick it checks how much of the video
 * is left: once no more than the delay is left the video is "almost over", and if the user seeks
 * back before the end, or another video starts, the wait for the next one is over.
 */
public class AutoFlowPlayerOptions extends PortraitController {
    private static final String TAG = "AutoFlowPlayerOptions";

    public interface AutoFlowPlayerListener {
        void onPlayAlmostOver();

        void onPlayWaitingOver();
    }

    private AutoFlowPlayerListener listener;
    private VideoPlayer player;
    private int delayMs;
    private boolean almostOver = false;

    public AutoFlowPlayerOptions(Context context) {
        super(context);
    }

    public void setListener(AutoFlowPlayerListener listener) {
        this.listener = listener;
    }

    public void setDelayMs(int delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    public void setPlayController(VideoPlayer playController) {
        super.setPlayController(playController);
        player = playController;
    }

    @Override
    public void setPlayBean(VideoPlayBean playBean) {
        super.setPlayBean(playBean);
        setAlmostOver(false);
    }

    @Override
    public void onTask(int msg) {
        super.onTask(msg);
        // 1 is the progress tick
        if (msg == 1 && player != null) {
            int duration = player.getDuration();
            int remaining = duration - player.getCurrentPosition();
            if (duration > 0) {
                setAlmostOver(remaining <= delayMs);
            }
        }
    }

    private void setAlmostOver(boolean over) {
        if (over == almostOver) {
            return;
        }
        Log.d(TAG, "almostOver: " + over);
        almostOver = over;
        if (listener != null) {
            if (over) {
                listener.onPlayAlmostOver();
            } else {
                listener.onPlayWaitingOver();
            }
        }
    }
}
