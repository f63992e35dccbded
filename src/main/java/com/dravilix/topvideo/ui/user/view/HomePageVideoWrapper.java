/*
 * Adapts BurstVideoViewWrapper to home page rows: setHomePageVideo converts a UserHomePageVideo
 * into the base class's play bean, and the row's attach and detach map to showing the cover and
 * pausing. It keeps no state of its own, so the list owning the rows must make these calls.
 */
package com.dravilix.topvideo.ui.user.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dravilix.topvideo.core.user.UserModelConverter;
import com.dravilix.topvideo.core.user.model.UserHomePageVideo;
import com.dravilix.topvideo.ui.burst.widget.BurstVideoViewWrapper;

/**
 * Video of a row on a user's home page: a burst video whose playback stops when its row scrolls
 * out of the list.
 */
public class HomePageVideoWrapper extends BurstVideoViewWrapper {

    public HomePageVideoWrapper(Context context) {
        super(context);
    }

    public HomePageVideoWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the video of a home page row with its cover picture at the given size.
     */
    public void setHomePageVideo(UserHomePageVideo video, int picWidth, int picHeight) {
        // The video is converted through UserModelConverter first; the cover width and height
        // reach the base class unchanged.
        applyVideoPlayBeanWithSize(UserModelConverter.playBeanFromHomeVideo(video), true, picWidth, picHeight);
    }

    /**
     * The row came into the list: the cover is shown until the user starts the video.
     */
    public void onAttached() {
        showCoverView();
    }

    /**
     * The row left the list: its video stops.
     */
    public void onDetached() {
        requestPause();
    }
}
