// Stand-in for the sticky-headers library (com.brandongogetap.stickyheaders, not served): a vertical
// LinearLayoutManager that keeps the header of the section at the top pinned to the top edge of the
// RecyclerView, drawn in the RecyclerView's overlay; the next header pushes it up as it arrives.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler headerHandler;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder stickyHolder;
    private int stickyPosition = RecyclerView.NO_POSITION;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        detachSticky();
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // The data may have changed: the pinned copy is rebuilt from the adapter.
        detachSticky();
        updateStickyHeader();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (scrolled != 0) {
            updateStickyHeader();
        }
        return scrolled;
    }

    /** Adapter position of the header of the section that holds position, or NO_POSITION. */
    static int headerPositionFor(List<?> data, int position) {
        for (int i = Math.min(position, data.size() - 1); i >= 0; i--) {
            if (data.get(i) instanceof StickyHeader) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private void updateStickyHeader() {
        List<?> data = headerHandler.getAdapterData();
        int first = findFirstVisibleItemPosition();
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (data == null || adapter == null || first == RecyclerView.NO_POSITION) {
            detachSticky();
            return;
        }
        int header = headerPositionFor(data, first);
        View firstView = findViewByPosition(first);
        if (header == RecyclerView.NO_POSITION || (header == first && firstView != null && firstView.getTop() >= 0)) {
            detachSticky();
            return;
        }
        if (header != stickyPosition) {
            detachSticky();
            stickyHolder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(header));
            adapter.bindViewHolder(stickyHolder, header);
            stickyPosition = header;
            View headerView = stickyHolder.itemView;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            headerView.measure(widthSpec, heightSpec);
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            recyclerView.getOverlay().add(headerView);
        }
        View headerView = stickyHolder.itemView;
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position > header && position < data.size() && data.get(position) instanceof StickyHeader) {
                offset = Math.min(0, child.getTop() - headerView.getHeight());
                break;
            }
        }
        headerView.offsetTopAndBottom(offset - headerView.getTop());
        recyclerView.invalidate();
    }

    private void detachSticky() {
        if (stickyHolder != null && recyclerView != null) {
            recyclerView.getOverlay().remove(stickyHolder.itemView);
        }
        stickyHolder = null;
        stickyPosition = RecyclerView.NO_POSITION;
    }
}
