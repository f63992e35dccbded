/*
 * Extends ListView to paint a section header pinned over the top rows; the adapter reports the
 * header's state, and a PullController and an optional FastScroller share the touch events. On
 * each layout, and whenever updatePinnedHeader is called, the header's state for the first visible
 * position is read from the adapter, and the header is moved, faded and flagged for drawing. The
 * header is never added as a child; this class measures, lays out and draws it itself. The adapter
 * must be a PinnedHeaderAdapter, which becomes the scroll listener and calls addLoadingView and
 * removeLoadingView to toggle a loading footer.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravilix.base.utils.Log;

public class SelectionHeadListView extends ListView implements PinnedHeaderAdapter.LoadingFooterCallback {
    public static final String TAG = SelectionHeadListView.class.getSimpleName();
    /**
     * Set only by setAdapter; also registered as the scroll listener and given this list as its
     * loading-footer callback.
     */
    private PinnedHeaderAdapter sectionAdapter;
    private View loadingView;
    // 是否已将loadingView作为footer添加到ListView
    private boolean loadingViewAdded = false;
    /**
     * Not a child of the list: onMeasure, onLayout and dispatchDraw each handle it by hand.
     */
    private View pinnedHeaderView;
    private int pinnedHeaderWidth;
    private int pinnedHeaderHeight;
    private int headerMarginLeft;
    /**
     * Written by updatePinnedHeader and read by dispatchDraw; it keeps its last value when the
     * listener takes over or when there is no first child.
     */
    private boolean pinnedHeaderVisible;
    private boolean fastScrollEnabled = false;
    private FastScroller fastScroller = null;
    private GestureDetector gestureDetector = null;
    private PinnedHeaderStateListener pinnedHeaderStateListener;

    /**
     * Becomes null after release(), so every use checks for null first.
     */
    private PullController touchHelper;
    private PullScrollView parentScrollView;
    /**
     * Gates the controller calls in dispatchTouchEvent and onInterceptTouchEvent.
     */
    private boolean interceptTouch = true;
    private boolean enableScrollTouchTop = true; // 是否在拦截和处理触摸时交给touchHelper

    public void setParentScrollView(PullScrollView parent) {
        parentScrollView = parent;
    }

    public interface PinnedHeaderStateListener {
        /**
         * 此方法是用来处理即将显示在屏幕上第一个带section的item的状态的。
         *
         * @param position
         * @param state
         * @return 返回false是默认的处理，返回true表示不使用本身的pinnedHeaderView.layout来改变pinnedHeaderView的top，应用自己处理。
         */
        boolean onPinnedHeaderState(int position, int state);
    }

    public void setOnPinnedHeaderStateChange(PinnedHeaderStateListener listener) {
        pinnedHeaderStateListener = listener;
    }

    public SelectionHeadListView(Context context) {
        this(context, null);

    }

    public SelectionHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHelper = new PullController(context, this, attrs);
    }

    /**
     * Nothing recreates the controller, so touch and window callbacks skip it from then on.
     */
    public void release() {
        touchHelper = null;
    }

    /**
     * 设置悬停头显示
     */
    public void setPinnedHeaderView(View pinnedHeaderView) {
        this.pinnedHeaderView = pinnedHeaderView;

        if (this.pinnedHeaderView != null) {
            // Fading edges are turned off once a header is set and are not restored when it is
            // cleared.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // measureChild builds the header's specs from its layout params, so the view must have
            // them set.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeaderView != null) {
            // The header starts at the top, shifted by headerMarginLeft; updatePinnedHeader may
            // then move it up.
            pinnedHeaderView.layout(headerMarginLeft, 0, pinnedHeaderWidth + headerMarginLeft, pinnedHeaderHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (touchHelper != null) {
            touchHelper.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (touchHelper != null) {
            touchHelper.onDetachedFromWindow();
        }
    }

    public void setHeaderMarginLeft(int left) {
        headerMarginLeft = left;
        Log.i("debug", "left is :" + left);
    }

    public void setIsInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
    }

    public boolean isInterceptTouch() {
        return interceptTouch;
    }

    public void updatePinnedHeader(int firstVisibleItem) {
        if (pinnedHeaderView != null && sectionAdapter != null) {
            // The adapter returns 0 to hide the header, 1 to show it fully, or 2 while the next
            // section pushes it up.
            int state = sectionAdapter.getPinnedHeaderState(firstVisibleItem);
            if (pinnedHeaderStateListener != null && pinnedHeaderStateListener
                    .onPinnedHeaderState(firstVisibleItem, state)) {
                // A true return skips all default handling, including the visibility flag.
                return;
            }
            switch (state) {
                case 0: { // 不显示悬停头
                    pinnedHeaderVisible = false;
                    break;
                }

                case 1: { // 悬停头完全显示
                    sectionAdapter.configurePinnedHeader(pinnedHeaderView, firstVisibleItem, 255);
                    // The header is laid out again only when its top has moved, which avoids a
                    // layout on every call.
                    if (pinnedHeaderView.getTop() != 0) {
                        pinnedHeaderView.layout(headerMarginLeft, 0, pinnedHeaderWidth + headerMarginLeft, pinnedHeaderHeight);
                    }
                    pinnedHeaderVisible = true;
                    break;
                }

                case 2: { // 悬停头被下一个section向上推
                    View firstView = getChildAt(0);
                    // With no first child, as in an empty list, nothing changes.
                    if (firstView != null) {
                        int bottom = firstView.getBottom();
                        int headerHeight = pinnedHeaderView.getHeight();
                        int y;
                        int alpha;
                        // The header slides up by the part the first row no longer covers and
                        // fades in step: with height 40 and bottom 30, y is -10 and alpha is
                        // 255*30/40 = 191 after integer division; with bottom 0, y is -40 and
                        // alpha 0.
                        if (bottom < headerHeight) {
                            y = (bottom - headerHeight);
                            alpha = 255 * (headerHeight + y) / headerHeight;
                        } else {
                            y = 0;
                            alpha = 255;
                        }
                        sectionAdapter.configurePinnedHeader(pinnedHeaderView, firstVisibleItem, alpha);
                        if (pinnedHeaderView.getTop() != y) {
                            pinnedHeaderView.layout(headerMarginLeft, y, pinnedHeaderWidth + headerMarginLeft, pinnedHeaderHeight + y);
                        }
                        pinnedHeaderVisible = true;
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible && pinnedHeaderView != null) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

    /**
     * Shows the fast scroller on a fling, when it reports it can be shown.
     */
    class PinnedHeaderGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * 拖动了，有了个快速的手势后执行
         *
         * @param e1 触碰到屏幕时
         * @param e2 离开屏幕时
         * @param velocityX x轴速度 像素/秒
         * @param velocityY y轴速度
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (fastScroller != null) {
                if (fastScroller.canShow()) {
                    fastScroller.show();
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The controller sees each event before and after the normal dispatch.
        if (interceptTouch && touchHelper != null) {
            touchHelper.beforeDispatchTouchEvent(ev);
        }
        boolean result = super.dispatchTouchEvent(ev);
        if (interceptTouch && touchHelper != null) {
            touchHelper.afterDispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The controller's intercept call does not change the result; ListView's own decision is
        // returned.
        if (enableScrollTouchTop && interceptTouch && touchHelper != null) {
            touchHelper.interceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the fast scroller consumes an event, the gesture detector and the controller never
        // see it.
        if (fastScroller != null) {
            boolean intercepted = fastScroller.onTouchEvent(ev);
            if (intercepted) {
                return true;
            }
        }
        // Created on the first touch that reaches here.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new PinnedHeaderGestureListener());
        }
        gestureDetector.onTouchEvent(ev);
        // touchHelper消费了事件时，不再交给ListView处理
        if (enableScrollTouchTop && (touchHelper != null && touchHelper.handleTouchEvent(ev))) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }


    public void setEnableScrollTouchTop(boolean enableScrollTouchTop) {
        this.enableScrollTouchTop = enableScrollTouchTop;
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    /**
     * Replaces ListView's own fast scroll with FastScroller; disabling stops and drops it, and
     * enabling again creates a new one.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        if (fastScrollEnabled) {
            if (fastScroller == null) {
                fastScroller = new FastScroller(getContext(), this);
            }
        } else {
            if (fastScroller != null) {
                fastScroller.stop();
                fastScroller = null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (fastScroller != null) {
            fastScroller.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fastScroller != null) {
            fastScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * 设置加载更多View。
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter also fails this check and throws.
        if (!(adapter instanceof PinnedHeaderAdapter)) {
            throw new IllegalArgumentException(SelectionHeadListView.class.getSimpleName() + " must use adapter of type " + PinnedHeaderAdapter.class.getSimpleName());
        }
        // Detaches the previous adapter's callback and scroll listener before the new one is wired
        // in.
        if (sectionAdapter != null) {
            sectionAdapter.setLoadingFooterCallback(null);
            setOnScrollListener(null);
        }
        sectionAdapter = (PinnedHeaderAdapter) adapter;
        sectionAdapter.setLoadingFooterCallback(this);
        setOnScrollListener(sectionAdapter);
        // A footer present during setAdapter makes ListView wrap the adapter for headers and
        // footers; removing the placeholder right after keeps that wrapper, so addLoadingView can
        // add a footer later.
        View dummy = new View(getContext());
        super.addFooterView(dummy);
        super.setAdapter(adapter);
        super.removeFooterView(dummy);
        if (fastScroller != null) {
            fastScroller.setAdapter(adapter);
        }
    }

    public void refreshFastScroller() {
        if (fastScroller != null) {
            // Passes the current adapter again, for example to a scroller created after
            // setAdapter.
            fastScroller.setAdapter(sectionAdapter);
        }
    }

    @Override
    public PinnedHeaderAdapter getAdapter() {
        return sectionAdapter;
    }

    @Override
    public void removeLoadingView() {
        if (loadingView != null) {
            removeFooterView(loadingView);
        }
        // The flag is cleared even when no loading view is set.
        loadingViewAdded = false;
    }

    @Override
    public void addLoadingView() {
        // The flag keeps the same footer from being added twice.
        if (!loadingViewAdded && loadingView != null) {
            addFooterView(loadingView);

            loadingViewAdded = true;
        }
    }

    public boolean isLoadingViewAdded() {
        return loadingViewAdded;
    }
}
