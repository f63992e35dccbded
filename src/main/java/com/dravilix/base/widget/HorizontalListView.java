/*
 * Each onLayout turns the gap between currentX (the offset of the last layout) and nextX (the
 * wanted offset) into dx. It then drops children that have slid fully out, adds adapter views at
 * both ends until the width is covered, and places every child from displayOffset. Gestures and
 * scrollTo only change nextX or start the Scroller and then request a layout; while the Scroller
 * runs, each layout posts the next one, which drives the animation. maxX stays Integer.MAX_VALUE
 * until the last item has been added, and fields shared between the touch callbacks and layout are
 * guarded by the view's monitor.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list laid out from left to right, scrolled by dragging and flinging. Item views are recycled;
 * {@link #getNextX()} is the current scroll offset and {@link #scrollTo(int)} scrolls to an
 * offset. The scroll state (idle, touch scroll, fling) is reported to an
 * {@link OnScrollStateChangedListener}.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;

    private final Scroller scroller;

    private final GestureDetector gestureDetector;

    /**
     * Views removed at either edge; they go back to the adapter as convertView so getView can
     * reuse them.
     */
    private final Queue<View> recycledViews = new LinkedList<View>();

    /**
     * Adapter positions of the left-most and right-most shown items.
     */
    private int leftViewIndex = -1;

    /**
     * In the code both bounds are exclusive: leftViewIndex is one before the first shown position
     * (-1 when that is item 0), and this is one past the last shown. The child count is therefore
     * rightViewIndex - leftViewIndex - 1.
     */
    private int rightViewIndex = 0;

    /**
     * Offset the children were last positioned for; nextX is the offset the next layout moves to.
     */
    private int currentX = 0;

    private int nextX = 0;

    /**
     * Largest allowed offset; it stays Integer.MAX_VALUE until fillListRight adds the last item.
     */
    private int maxX = Integer.MAX_VALUE;

    /**
     * Left edge of the left-most shown item relative to this view.
     */
    private int displayOffset = 0;

    /**
     * Set by the observer so that the next layout rebuilds the children while keeping the scroll
     * offset.
     */
    private boolean dataChanged = false;

    private OnScrollStateChangedListener scrollStateListener;

    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // The data can no longer be used, so everything goes back to offset 0.
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Also runs when the adapter becomes null; onLayout then returns early and the list stays
        // empty.
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    public int getNextX() {
        return nextX;
    }

    /**
     * Scrolls (animated) so that the offset becomes x.
     */
    public void scrollTo(int x) {
        // Animates from the current nextX. It is reported as FLING, so the listener sees it end in
        // IDLE when onLayout finds the scroller finished.
        scroller.startScroll(nextX, 0, x - nextX, 0);
        setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
        requestLayout();
    }

    /**
     * Clears the children and every offset back to the start; maxX becomes unknown again until the
     * last item is added once more.
     */
    private synchronized void reset() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        requestLayout();
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (scrollState != state) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // reset sets currentX to 0, and nextX gets the old offset back. This pass therefore
            // has dx = -oldX, rebuilds the children from item 0 and shifts them left by the old
            // offset.
            int oldX = currentX;
            reset();
            nextX = oldX;
            dataChanged = false;
        }
        // Takes the scroller's current position while a fling or scrollTo is animating.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Clamps to the ends and stops any animation there. Example: maxX 600 and a scroller at
        // 650 give 600.
        if (nextX < 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX > maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        // A positive dx moves the children right. Example: currentX 100 and nextX 140 give dx -40,
        // so every child moves 40 px left.
        int dx = currentX - nextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;

        // While the scroller runs, another layout is requested on the next pass of the message
        // loop; once it has finished, a FLING state falls back to IDLE.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private void addAndMeasureChild(View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // Children fill the list's height exactly; a fixed width is used as given, any other width
        // wraps up to the list's width.
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    private void fillList(int dx) {
        int edge = 0;
        // Uses the edges from before dx; both fill loops add dx when they compare.
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Adds items until the moved right edge passes the view's width or no items remain.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            // Example: at currentX 0, items that add up to 1500 px in a 1000 px wide view give
            // maxX 500.
            if (rightViewIndex == adapter.getCount() - 1) {
                // the last item decides how far the list can scroll
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // leftViewIndex >= 0 means items remain before the first child.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            // Moves displayOffset left by each added width, so positionItems starts at the new
            // first child.
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child whose right edge ends at or left of 0 after dx is gone; its width moves
        // displayOffset right because the next child becomes the first.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycledViews.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycledViews.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Applies dx to displayOffset once, then lays the children side by side from there.
     */
    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the gesture detector always sees it, so drags also
        // work over clickable items.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        int action = ev.getAction();
        // A fling in the same event has already switched the state to FLING, so this ends only a
        // touch scroll that had no fling.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        return handled;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling or scrollTo; returning true keeps the detector
            // reporting the rest of the gesture.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Once a horizontal scroll starts, the parent stops intercepting the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which makes the offset grow.
                nextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (HorizontalListView.this) {
                // The velocity is negated because a fling to the left (negative velocity) must
                // raise the offset; the fling is bounded to 0 through maxX.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            }
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                    // Example: with leftViewIndex 4, the third child (i = 2) is position 7.
                    int position = leftViewIndex + 1 + i;
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(HorizontalListView.this, child, position,
                                adapter.getItemId(position));
                    }
                    // A tap on an item counts as handled even when no listener is set.
                    return true;
                }
            }
            return false;
        }
    }

    public interface OnScrollStateChangedListener {

        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }
}
