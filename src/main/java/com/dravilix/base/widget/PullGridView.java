/*
 * Puts pull handling on top of a GridView by handing touch, drawing, layout, attach/detach and
 * scroll events to a PullController built in the constructor. Touch events reach the controller
 * first in dispatch, interception and handling, and it may consume them before the grid does. The
 * view registers itself as its own scroll listener and passes each scroll callback on to the
 * controller and then to the listener set through setOnScrollerListener. The flag canMeasure and
 * the size stored at the last onLayout let setSelection keep the measured size fixed until the
 * finger is lifted.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;

import com.dravilix.base.utils.Log;

public class PullGridView extends GridView implements AbsListView.OnScrollListener {
    private final String tag = "PullGridView";
    /**
     * Created in the constructor; package-private so other classes in this package can reach it
     * directly.
     */
    PullController pullController;
    private PullScrollView parentScrollView;
    /**
     * Both sizes are recorded on every onLayout and read by onMeasure only while canMeasure is
     * false; they stay 0 until the first layout.
     */
    private int measuredWidth;
    private int measuredHeight;
    //为false时onMeasure沿用上次布局的尺寸，setSelection时置为false，手指抬起或取消时恢复
    private boolean canMeasure = true;

    /**
     * 由于方便列表滚动通知具体调用者
     */
    private OnScrollListener scrollerListener;

    public PullGridView(Context context) {
        this(context, null);
    }

    /**
     * super(context, attrs) runs before pullController is assigned, so any overridden method
     * called from inside it sees null, which the null checks below allow for.
     */
    public PullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullController = new PullController(context, this, attrs);
        // The view holds itself as its own scroll listener, and a later setOnScrollListener call
        // would replace it; callers pass theirs to setOnScrollerListener instead so the controller
        // keeps getting scroll events.
        setOnScrollListener(this);
    }

    public void setParentScrollView(PullScrollView view) {
        parentScrollView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The controller sees every event before children and interception do, whatever the grid
        // then does with it.
        pullController.beforeDispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Lifting or cancelling a touch ends a size freeze started by setSelection, but only for
        // events that reach this method.
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL)
            canMeasure = true;

        if (!pullController.handleTouchEvent(ev))
            super.onTouchEvent(ev);
        // Every event is reported as consumed, whether the controller or the grid handled it.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {

        // When the controller claims a gesture, the grid's own interception and the log line below
        // are skipped.
        if (pullController.interceptTouchEvent(ev)) {
            return true;
        }
        Log.i(tag, "GridView onInterceptTouchEvent " + ev.getAction());

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        // The controller draws after the grid, so its output lies over the grid content.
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
        // With a controller in place, the flag goes only to the controller, and
        // isFastScrollEnabled reads it back from there.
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


    /**
     * Lets callers end or start a size freeze without a touch, e.g. to allow a new measure after
     * the data changes.
     */
    public void setCanMeasure(boolean isMeasure) {
        canMeasure = isMeasure;
    }

    @Override
    public void setSelection(int position) {
        // Example: after a layout of 720x1280, setSelection(10) makes every onMeasure report
        // 720x1280 whatever specs it is given, until canMeasure is set back.
        canMeasure = false;
        super.setSelection(position);
    }

    /**
     * Selects without freezing the size, so the next measure runs normally.
     */
    public void setSelectCanMeaure(int position) {
        super.setSelection(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(tag, "onMeasure mCanMeasure:" + canMeasure
                + " - mMeasuredWidth:" + measuredWidth
                + " - mMeasuredHeight:" + measuredHeight);

        // Before the first onLayout both stored sizes are 0, so the frozen size is only used once
        // a non-zero size has been stored.
        if (!canMeasure && measuredWidth > 0 && measuredHeight > 0)
            setMeasuredDimension(measuredWidth, measuredHeight);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // Taken after super.onLayout so the stored size matches the layout just done.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
        Log.i(tag, "onLayout - mMeasuredWidth:" + measuredWidth + " - mMeasuredHeight:" + measuredHeight);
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
            // The controller gets only zeros, which tell it that a scroll happened but not by how
            // much or where.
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


}
