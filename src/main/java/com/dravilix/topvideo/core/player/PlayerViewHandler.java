package com.dravilix.topvideo.core.player;

import android.view.View;
import android.view.ViewGroup;

import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

/**
 * Moves the player between the list and the detail page mode: prepare the page mode from a list
 * view, move into the page's wrapper, and move back to the list. Each returns whether it handled the
 * request.
 */
public interface PlayerViewHandler {
    public boolean prepareToPageMode(View view , VideoPlayBean bean);
    public boolean prepareToPageModeWithListener(View view , VideoPlayBean bean, VideoDetailFragment.Listener listener);
    public boolean toPageMode(AbsVideoViewWrapper viewWrapper , final ViewGroup parent, final VideoPlayBean videoPlayBean);
    public boolean toListMode(VideoDetailFragment fragment , final VideoPlayBean videoPlayBean ,final boolean stopPlay );
    public void setModeSwitchListener(PlayerViewCallback callback);
    
    /**
     * Notified when the player moves back into list mode or into the detail page mode.
     */
    public interface PlayerViewCallback{
        public void onIntoListMode();
        public void onIntoPageMode();
    }
}
