/*
 * A list view that turns scroll events into a load-more callback and passes them on to any number
 * of other scroll listeners. The view registers itself once as the real scroll listener, and its
 * own setOnScrollListener only adds to a list. onScroll notes whether the view is near the end,
 * and onScrollStateChanged fires onLoadMore when scrolling stops there. It then waits for
 * finishLoading before firing again, and release drops every listener.
 */
package com.dravilix.topvideo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;
import java.util.List;

public class LoadMoreObserverListView extends ObservableListView implements OnScrollListener {

	public static final String TAG = "LoadMoreListView";

	private OnLoadMoreListener loadMoreListener;
	private boolean nearEnd = false;
	private boolean loading = false;
	private List<OnScrollListener> listeners;

	public LoadMoreObserverListView(Context context) {
		super(context);
		// This calls the parent setter, because the overridden one only adds to the list, so the
		// view gets its own scroll events.
		super.setOnScrollListener(this);
	}

	public LoadMoreObserverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public LoadMoreObserverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void finishLoading() {
		this.loading = false;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		if (l != null) {
			if (listeners == null) {
				listeners = new ArrayList<OnScrollListener>();
			}
			// A listener that is already registered is skipped, so registering it twice still
			// notifies it once per event.
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	public void release() {
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
		if (loadMoreListener != null) {
			loadMoreListener = null;
		}
	}

	// OnScrollListener methods
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (loadMoreListener != null) {
				if (nearEnd && !loading) {
					loadMoreListener.onLoadMore();
					// The flag is set after the callback and is cleared only by finishLoading, so
					// later idle states near the end do not fire again while a load is pending.
					loading = true;
				}
			}
		}
		if (listeners != null) {
			for (OnScrollListener l : listeners) {
				l.onScrollStateChanged(view, scrollState);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loadMoreListener != null) {
			// The total item count should be greater than 0, otherwise will
			// trigger onLoadMore method immediately, even there is no more item
			// in listView.
			nearEnd = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		}
		if (listeners != null) {
			for (OnScrollListener l : listeners) {
				l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

}
