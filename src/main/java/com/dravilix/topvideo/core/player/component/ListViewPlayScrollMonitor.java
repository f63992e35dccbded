/*
 * Adapts ListPlayScrollMonitor to AbsListView, running the stop and start check only when
 * scrolling comes to rest.
 */
package com.dravilix.topvideo.core.player.component;

import android.content.Context;
import android.widget.AbsListView;

import com.dravilix.base.utils.Log;

public class ListViewPlayScrollMonitor extends ListPlayScrollMonitor implements AbsListView.OnScrollListener {
    private static final String TAG = "ListViewPlayScrollMonitor";

    public ListViewPlayScrollMonitor(Context context) {
        super(context);
    }

    /**
     * Intermediate positions are ignored, so a wrapper scrolled out mid-fling is stopped only once
     * the list is idle.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        Log.d(TAG,"onScrollStateChanged scrollState: "+scrollState);
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            handleListScroll(absListView);
        }
    }
}
