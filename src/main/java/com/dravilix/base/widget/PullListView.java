/*
 * Puts pull handling on top of a ListView by handing touch, drawing, layout, attach/detach and
 * scroll events to a PullController built in the constructor. Each touch event goes to the
 * controller before and after normal dispatch, and the controller may take it over during
 * interception or handling. The view registers itself as its own scroll listener and passes each
 * scroll callback on to the controller and then to the listener set through setOnScrollerListener.
 * The pull state and the on/off switch for pulling come from the controller.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dravilix.base.utils.Log;

public class PullListView extends ListView implements AbsListView.OnScrollListener {
    private final String tag = "PullListView";
    PullController pullController;
    private PullScrollView parentScrollView;
    /**
     * Set through setOnScrollerListener; it gets each scroll callback after the controller has
     * been told.
     */
    private AbsListView.OnScrollListener scrollerListener;

    public PullListView(Context context) {
        this(context, null);
    }

    /**
     * Fields are still unassigned while super(context, attrs) runs, so any overridden method it
     * calls finds pullController null, which the null checks allow for.
     */
    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullController = new PullController(context, this, attrs);
        // A later setOnScrollListener call would replace this registration and cut the controller
        // off from scroll events.
        setOnScrollListener(this);
    }

    public void setParentScrollView(PullScrollView view) {
        parentScrollView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The controller is called on both sides of normal dispatch, so it can see state both
        // before and after children and the list have handled the event.
        pullController.beforeDispatchTouchEvent(ev);
        final boolean result = super.dispatchTouchEvent(ev);
        pullController.afterDispatchTouchEvent(ev);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always reports the event as consumed, so the parent never gets it back as unhandled.
        if (!pullController.handleTouchEvent(ev))
            super.onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // A true result here takes the gesture from the list's children.
        if (pullController.interceptTouchEvent(ev))
            return true;

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after the list so the controller's output lies over the rows.
        super.draw(canvas);
        if (null != pullController)
            pullController.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(tag, "onAttachedToWindow");
        if (null != pullController) {
            pullController.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(tag, "onDetachedFromWindow");
        if (null != pullController) {
            pullController.onDetachedFromWindow();
        }

    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // With a controller present, the list itself is not told, and isFastScrollEnabled reads
        // the value back from the controller.
        if (null != pullController)
            pullController.setFastScrollEnabled(enabled);
    }

    @Override
    public boolean isFastScrollEnabled() {
        if (null == pullController)
            return super.isFastScrollEnabled();
        return pullController.isFastScrollEnabled();
    }

    protected boolean isPullVerticalScrollEnabled() {
        if (null == pullController)
            return super.isVerticalScrollBarEnabled();
        return pullController.isVerticalScrollBarEnabled();

    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        Log.i(tag, "onLayout");
        if (null != pullController) {
            pullController.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != pullController) {
            pullController.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnScrollerListener(OnScrollListener l) {
        this.scrollerListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (null != pullController) {
            // Only zeros are passed, so the controller learns that a scroll happened but gets no
            // offsets.
            pullController.onScrollChanged(0, 0, 0, 0);
        }
        if (null != scrollerListener)
            scrollerListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (null != pullController) {
            pullController.onScrollChanged(0, 0, 0, 0);
        }
        if (null != scrollerListener)
            scrollerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public boolean isPullReady() {
        // Unlike the methods above there is no null check, since pullController is set once the
        // constructor returns.
        return pullController.isPullReady();
    }

    public void setSupportPull(boolean supportPull) {
        pullController.setSupportPull(supportPull);
    }
}
