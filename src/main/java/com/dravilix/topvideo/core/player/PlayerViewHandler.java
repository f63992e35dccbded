package com.dravilix.topvideo.core.player;

import android.view.View;
import android.view.ViewGroup;

import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

/**
 * Entry points that start playback in a view, a wrapper or a detail fragment. Each returns whether
 * it handled the request.
 */
public interface PlayerViewHandler {
    public boolean playFromView(View view , VideoPlayBean bean);
    public boolean playFromViewWithListener(View view , VideoPlayBean bean, VideoDetailFragment.Listener isEnterFullScreenListener);
    public boolean playInViewWrapper(AbsVideoViewWrapper viewWrapper , final ViewGroup parent, final VideoPlayBean videoPlayBean);
    public boolean playInDetailFragment(VideoDetailFragment fragment , final VideoPlayBean videoPlayBean ,final boolean isEnterFullScreen );
    public void setPermissionCallback(PlayerViewCallback callback);
    
    /**
     * Notified when the player moves back into list mode or into the detail page mode.
     */
    public interface PlayerViewCallback{
        public void onIntoListMode();
        public void onIntoPageMode();
    }
}
