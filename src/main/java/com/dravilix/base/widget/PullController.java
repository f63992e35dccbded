/*
 * Decides, gesture by gesture, whether a pulling parent may intercept touches on a list, and also
 * runs an optional fast scroll thumb for that list. On ACTION_DOWN the parent is told not to
 * intercept unless pulling is on and the list sits at its top. That request stands until ACTION_UP
 * or ACTION_CANCEL lifts it. When fast scroll is on, a FastScroller receives the list's touch,
 * draw, size and scroll calls, and the list's own vertical scroll bar is hidden while it exists.
 * Every forwarding method does nothing while fastScroller is null.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.AbsListView;

/**
 * Touch and fast-scroll helper of a list placed in a pulling parent (such as
 * {@link PullScrollView}): while the list can still scroll up (or pulling is off), it keeps the
 * gesture from the parent; at the top of the list the parent may take it to pull. With fast scroll on, it also
 * shows a {@link FastScroller} thumb after scrolling and lets it be dragged.
 */
public class PullController {

    private final AbsListView listView;

    /**
     * The scroll bar setting as it was at construction, so turning fast scroll off restores it
     * rather than forcing it on.
     */
    private final boolean verticalScrollBarEnabled;

    /**
     * Non-null exactly while fast scroll is enabled.
     */
    private FastScroller fastScroller;

    private boolean supportPull = true;

    public PullController(Context context, AbsListView listView, AttributeSet attrs) {
        this.listView = listView;
        this.verticalScrollBarEnabled = listView.isVerticalScrollBarEnabled();
    }

    private boolean isAtTop() {
        // An empty list counts as at the top. Otherwise the first item must be position 0 and its
        // top must not be above the top padding, so a list scrolled even one pixel is not at the
        // top.
        return listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    public void setSupportPull(boolean supportPull) {
        this.supportPull = supportPull;
    }

    /**
     * @return true when the parent may take a downward drag to pull: pulling is on and the list
     * is at its top.
     */
    public boolean isPullReady() {
        return supportPull && isAtTop();
    }

    public void beforeDispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = listView.getParent();
            if (parent != null) {
                // Decided once per gesture at the down event: when pull ready, the parent may
                // intercept later moves; otherwise the list keeps them all.
                parent.requestDisallowInterceptTouchEvent(!isPullReady());
            }
        }
    }

    public void afterDispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ViewParent parent = listView.getParent();
            if (parent != null) {
                // Hands interception back to the parent so the next gesture starts undecided.
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    /**
     * @return true when the fast scroll thumb takes the gesture.
     */
    public boolean interceptTouchEvent(MotionEvent ev) {
        // Passes the event to the thumb only while fast scroll is on; otherwise returns false and
        // the list handles the event.
        return fastScroller != null && fastScroller.onTouchEvent(ev);
    }

    /**
     * @return true when the touch went to the fast scroll thumb, not to the list.
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        return fastScroller != null && fastScroller.onTouchEvent(ev);
    }

    public void draw(Canvas canvas) {
        if (fastScroller != null) {
            fastScroller.draw(canvas);
        }
    }

    public void onAttachedToWindow() {
        if (fastScroller != null) {
            // The list may already have its size when it is attached, so the thumb is sized from
            // it here.
            fastScroller.onSizeChanged(listView.getWidth(), listView.getHeight(), 0, 0);
        }
    }

    public void onDetachedFromWindow() {
        if (fastScroller != null) {
            fastScroller.stop();
        }
    }

    public void setFastScrollEnabled(boolean enabled) {
        if (enabled && fastScroller == null) {
            fastScroller = new FastScroller(listView.getContext(), listView);
            // Sized at once because the list may already be laid out, and no size change may
            // follow.
            fastScroller.onSizeChanged(listView.getWidth(), listView.getHeight(), 0, 0);
        } else if (!enabled && fastScroller != null) {
            fastScroller.stop();
            fastScroller = null;
        }
        // Hides the list's own bar while the thumb exists and restores the constructor-time
        // setting when the thumb goes.
        listView.setVerticalScrollBarEnabled(verticalScrollBarEnabled && !enabled);
    }

    public boolean isFastScrollEnabled() {
        return fastScroller != null;
    }

    /**
     * The list's own scroll bar is off while the fast scroll thumb stands in for it.
     */
    public boolean isVerticalScrollBarEnabled() {
        return verticalScrollBarEnabled && fastScroller == null;
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed && fastScroller != null) {
            // Acts only on a changed layout; the thumb gets the new width and height taken from
            // the bounds.
            fastScroller.onSizeChanged(r - l, b - t, 0, 0);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (fastScroller != null) {
            fastScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * The list scrolled: the thumb shows for a while.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Shows the thumb only when the FastScroller allows it.
        if (fastScroller != null && fastScroller.canShow()) {
            fastScroller.show();
        }
    }
}
