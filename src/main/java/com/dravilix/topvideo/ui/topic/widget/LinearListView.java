/*
 * Builds one child view per adapter row inside a plain LinearLayout, with no recycling, and
 * rebuilds every row whenever the adapter reports a change. setAdapter registers an observer that
 * calls setupChildren. That method creates fresh views and, if a click listener is set, gives each
 * row an ItemClick holding its position. setOnItemClickListener rewires the rows that already
 * exist.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every row of a ListAdapter at once (for short lists inside a scrolling
 * page) and rebuilds its rows when the adapter's data changes. Row clicks go to the
 * {@link OnItemClickListener}.
 */
public class LinearListView extends LinearLayout {
    public static final String TAG = "LinearListView";

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    /**
     * Both a change and an invalidation tear down and rebuild all rows, so even a one-item update
     * costs a full rebuild.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is detached first, so its later changes no longer rebuild this view.
        // Passing null leaves no rows.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        setupChildren();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        // Rows already built are rewired at once, and null strips their click handlers. Rows
        // created later get the listener in setupChildren.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener != null ? new ItemClick(i) : null);
        }
    }

    /**
     * Whether the rows are shown from the first one on (the view itself is not scrolled).
     */
    public boolean isScrolledToTop() {
        return getScrollY() == 0;
    }

    private void setupChildren() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // No convert view is passed, so each rebuild creates new views for every row.
            View child = adapter.getView(i, null, this);
            if (onItemClickListener != null) {
                child.setOnClickListener(new ItemClick(i));
            }
            addView(child);
        }
    }

    private class ItemClick implements OnClickListener {
        /**
         * Fixed when the row is built; the row's id is read from the adapter only at click time.
         */
        private final int position;

        ItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null && adapter != null) {
                onItemClickListener.onItemClick(LinearListView.this, v, position, adapter.getItemId(position));
            }
        }
    }
}
