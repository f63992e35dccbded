/*
 * Feeds RecyclerView scroll events to a ListPlayScrollMonitor it owns and forwards every
 * PlayScrollMonitor call to it. With no maximum distance set, the check runs when scrolling stops.
 * With one set, it runs during scrolling once the summed vertical offset passes that distance.
 * Callbacks receive the inner monitor as their scrollMonitor argument, not this object.
 */
package com.dravilix.topvideo.core.player.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;

public class RecycleViewPlayScrollMonitor extends RecyclerView.OnScrollListener implements PlayScrollMonitor {
    private static final String TAG = "RecycleViewPlayScrollMonitor";

    private ListPlayScrollMonitor delegate;
    /**
     * Sum of every dy this instance has received. It is signed, so scrolling back reduces it.
     */
    private int mScrollDy = 0;
    private int mMaxScrollDistance = 0;

    public RecycleViewPlayScrollMonitor(Context context) {
        delegate = new ListPlayScrollMonitor(context);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        delegate.setAutoPlay(autoPlay);
    }

    @Override
    public boolean isAutoPlay() {
        return delegate.isAutoPlay();
    }

    @Override
    public boolean canAutoPlay() {
        return delegate.canAutoPlay();
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    public void setMaxScrollDistance(int maxDistance) {
        mMaxScrollDistance = maxDistance;
    }

    @Override
    public void setScrollListener(ScrollMonitorCallback listener) {
        delegate.setScrollListener(listener);
    }

    @Override
    public AbsVideoViewWrapper getPlayingWrapper() {
        return delegate.getPlayingWrapper();
    }

    @Override
    public void setPlayingWrapper(AbsVideoViewWrapper wrapper) {
        delegate.setPlayingWrapper(wrapper);
    }

    @Override
    public void setRestorePlayBean(VideoPlayBean playBean) {
        delegate.setRestorePlayBean(playBean);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Log.d(TAG, "onScrollStateChanged newState: " + newState + " mScrollDy: " + mScrollDy);
        // The idle trigger applies only when distance mode is off, so the two modes never both
        // fire.
        if(newState==RecyclerView.SCROLL_STATE_IDLE && (mMaxScrollDistance<=0)){
            delegate.handleListScroll(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        mScrollDy += dy;
        Log.d(TAG, "onScrolled dx: " + dx + " dy: " + dy + " mScrollDy: " + mScrollDy + " mMaxScrollDistance: " + mMaxScrollDistance);
        // Example: with a limit of 300 and scrolls of 120, 120 and 120, the total reaches 360 on
        // the third call, which triggers the check. Later scrolls trigger again for as long as the
        // absolute total stays above 300.
        if (mMaxScrollDistance > 0 && Math.abs(mScrollDy) > mMaxScrollDistance) {
            delegate.handleListScroll(recyclerView);
        }
    }
}
