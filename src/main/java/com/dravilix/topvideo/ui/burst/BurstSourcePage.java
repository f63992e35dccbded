/*
 * One page of a pager, showing a ListView of one source's bursts through BurstAdapter.
 * createContentView must run before setPageData and setVideoPlayerPresenter, which use the adapter
 * it creates. setPageData binds a BurstSourcePageData, and onItemChanged refills the adapter from
 * that same object. The page registers itself for page-state events, and only load and destroy do
 * anything: they set and clear the busy flag.
 */
package com.dravilix.topvideo.ui.burst;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.listener.ItemChangeListener;
import com.dravilix.topvideo.core.burst.BurstSourcePageData;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.ui.burst.adapter.BurstAdapter;

/**
 * 爆料来源页：一个来源的爆料列表，由 BurstSourcePageAdapter 复用。
 * The page shows the bursts its {@link BurstSourcePageData} holds and is told when they change;
 * scrolling to the end asks the data for more. It is busy from being loaded until it is destroyed.
 */
public class BurstSourcePage extends BaseBurstPage implements ItemChangeListener {
    private static final String TAG = "BurstSourcePage";

    private ListView listView;
    private BurstAdapter adapter;
    private BurstSourcePageData pageData;

    public BurstSourcePage(Context context) {
        super(context);
        // The page registers itself, so its own lifecycle methods below receive the page-state
        // events.
        setPageStateListener(this);
    }

    @Override
    public View createContentView(Context context, LayoutInflater inflater) {
        listView = new ListView(context);
        adapter = new BurstAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs once scrolling settles with the last row visible. For example, with 20 rows
                // and a last visible position of 19, 19 ≥ 19 and more is loaded. With no pageData
                // bound yet, nothing is asked.
                if (scrollState == SCROLL_STATE_IDLE && pageData != null
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    pageData.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return listView;
    }

    /**
     * The adapter gets the data's own item list and is redrawn. pageData must not be null here.
     */
    public void setPageData(BurstSourcePageData pageData) {
        this.pageData = pageData;
        adapter.setData(pageData.getItems());
        adapter.notifyDataSetChanged();
    }

    public BurstSourcePageData getPageData() {
        return pageData;
    }

    public void setVideoPlayerPresenter(VideoPlayerPresenter videoPlayerPresenter) {
        adapter.setVideoPresenter(videoPlayerPresenter);
    }

    @Override
    public void onItemChanged() {
        // The whole list is set again rather than compared, so any change redraws every row.
        Log.d(TAG, "onItemChanged size=" + pageData.getItems().size());
        adapter.setData(pageData.getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadPage() {
        setBusy(true);
    }

    @Override
    public void onIntoPage() {
    }

    @Override
    public void onLeavePage() {
    }

    @Override
    public void onDestroyPage() {
        setBusy(false);
    }

    @Override
    public void onRemovePage() {
    }
}
