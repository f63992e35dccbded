/*
 * Subclasses give the header state for each position and fill the header view. Set as the list's
 * OnScrollListener, onScroll passes the first visible position to the list's updatePinnedHeader on
 * every scroll.
 */
package com.dravilix.base.widget;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Adapter of a {@link SelectionHeadListView}: says for each first visible position whether the
 * pinned section header is hidden, fully shown or pushed up by the next section, fills the header,
 * and shows a loading footer while more items load. It is also the list's scroll listener, which
 * keeps the pinned header in step.
 */
public abstract class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    public static final int PINNED_HEADER_GONE = 0;

    public static final int PINNED_HEADER_VISIBLE = 1;

    public static final int PINNED_HEADER_PUSHED_UP = 2;

    private LoadingFooterCallback loadingFooterCallback;

    /**
     * @return one of PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE, PINNED_HEADER_PUSHED_UP.
     */
    public abstract int getPinnedHeaderState(int position);

    public abstract void configurePinnedHeader(View header, int position, int alpha);

    public void setLoadingFooterCallback(LoadingFooterCallback callback) {
        loadingFooterCallback = callback;
    }

    /**
     * The header depends only on position, so changes of scroll state are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a SelectionHeadListView is updated; on any other list, scrolling does nothing here.
        if (view instanceof SelectionHeadListView) {
            ((SelectionHeadListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    public interface LoadingFooterCallback {
        void addLoadingView();

        void removeLoadingView();
    }
}
