/*
 * Outlives its page. The page binds and unbinds through setItemChangeListener, while the held list
 * and the loaded flag stay, so a rebound page is shown the same bursts without a new request. Each
 * successful callback's list replaces the held one instead of being appended, so a load-more
 * result becomes the page's whole list. release detaches the page and releases the presenter.
 */
package com.dravilix.topvideo.core.burst;

import android.content.Context;
import android.net.Uri;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.listener.ItemChangeListener;
import com.dravilix.topvideo.core.burst.model.BurstModel;
import com.dravilix.topvideo.core.burst.model.BurstSourceModel;
import com.dravilix.topvideo.core.data.DataLoadListener;
import com.dravilix.topvideo.core.data.IDataLoadPresenter;
import com.dravilix.topvideo.core.data.LoadInfo;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 爆料来源页的数据：一个来源（tab）的爆料列表，它比显示它的页面活得长。
 * The bursts are loaded through a {@link BurstDataPresenter} for the source's link (cache first,
 * then the network); each change of the list is told to the page bound through
 * {@link #setItemChangeListener}. The videos of the page play through the given player presenter.
 */
public class BurstSourcePageData implements DataLoadListener<BurstModel> {
    private static final String TAG = "BurstSourcePageData";

    private BurstSourceModel source;
    private BurstDataPresenter dataPresenter;
    private VideoPlayerPresenter videoPlayerPresenter;
    private ItemChangeListener itemChangeListener;
    /**
     * Replaced, never appended to; getItems hands out the current list object itself.
     */
    private List<BurstModel> items = new ArrayList<BurstModel>();
    /**
     * Set on the first non-null bind and never cleared, so any later bind, even after unbinding,
     * only repaints.
     */
    private boolean loaded = false;

    public BurstSourcePageData(Context context, BurstSourceModel source, VideoPlayerPresenter videoPlayerPresenter) {
        this.source = source;
        this.videoPlayerPresenter = videoPlayerPresenter;
        dataPresenter = new BurstDataPresenter(context.getApplicationContext());
        // A source without a url gives the presenter null request params.
        dataPresenter.setRequestParams(source.url == null ? null : Uri.parse(source.url));
        dataPresenter.setListener(this);
    }

    /**
     * The tab title is the "title" parameter of the source's link.
     */
    public String getTitle() {
        // Returns null when the link has no title parameter, and "" only when the source has no
        // url.
        return source.url == null ? "" : Uri.parse(source.url).getQueryParameter("title");
    }

    public VideoPlayerPresenter getVideoPlayerPresenter() {
        return videoPlayerPresenter;
    }

    public List<BurstModel> getItems() {
        return items;
    }

    /**
     * The first bind loads the list (cache, then network); a later one only shows what is held.
     */
    public void setItemChangeListener(ItemChangeListener listener) {
        this.itemChangeListener = listener;
        // Passing null unbinds the page; loads keep running and their results still update items.
        if (listener == null) {
            return;
        }
        if (!loaded) {
            loaded = true;
            // The cache and network loads start back to back, and each successful answer replaces
            // the list in whatever order it arrives.
            dataPresenter.loadCacheData();
            dataPresenter.loadData();
        } else {
            listener.onItemChanged();
        }
    }

    public void refresh() {
        dataPresenter.refreshData();
    }

    public void loadMore() {
        dataPresenter.loadMoreData();
    }

    public void release() {
        itemChangeListener = null;
        dataPresenter.release();
    }

    private void setItems(List<BurstModel> list) {
        // A null list never clears the held one.
        if (list == null) {
            return;
        }
        items = list;
        if (itemChangeListener != null) {
            itemChangeListener.onItemChanged();
        }
    }

    @Override
    public void onCacheDataLoaded(IDataLoadPresenter presenter, List<BurstModel> list, LoadInfo loadInfo, Object otherObject) {
        // An empty cache keeps the list until the network answers.
        if (list != null && list.size() > 0) {
            setItems(list);
        }
    }

    @Override
    public void onAllDataLoaded(IDataLoadPresenter presenter, List<BurstModel> list, LoadInfo loadInfo, Object otherObject) {
        Log.d(TAG, "onAllDataLoaded resultCode=" + loadInfo.resultCode);
        // A failed load keeps the list and sends no change, so the page sees no error through this
        // class.
        if (loadInfo.resultCode == DataLoadListener.CODE_SUCCESS) {
            setItems(list);
        }
    }

    @Override
    public void onRefreshDataLoaded(IDataLoadPresenter presenter, List<BurstModel> list, LoadInfo loadInfo, Object otherObject) {
        if (loadInfo.resultCode == DataLoadListener.CODE_SUCCESS) {
            setItems(list);
        }
    }

    @Override
    public void onMoreDataLoaded(IDataLoadPresenter presenter, List<BurstModel> list, LoadInfo loadInfo, Object otherObject) {
        if (loadInfo.resultCode == DataLoadListener.CODE_SUCCESS) {
            setItems(list);
        }
    }
}
