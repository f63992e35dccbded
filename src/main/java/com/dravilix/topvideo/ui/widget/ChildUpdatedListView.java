/*
 * A list view that keeps a separate header view, which sits in the list's parent, in step with
 * scrolling by moving it vertically, and that tells a listener after every draw. attachStickView
 * registers the header. Once the header has a height, initHeaderView inserts an empty placeholder
 * row of the same height, attaches any held adapter and positions the header. The list receives
 * its own scroll and touch events, passes them first to any extra callbacks, and then moves the
 * header by translationY between 0 (its laid-out position) and minus the scroll height. When a
 * touch ends, the header slides with a 200 ms animation.
 */
package com.dravilix.topvideo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dravilix.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView with a function: notify a listener when child views updated
 * <p/>
 * See {@link ChildUpdatedListView.OnChildUpdateListener}
 */
public class ChildUpdatedListView extends LoadMoreObserverListView implements ObservableScrollViewCallbacks {

    public static final String TAG = "ChildUpdatedListView";

    /**
     * Only the first non-null view passed to attachStickView is kept; later calls return without
     * effect.
     */
    private View headerView;
    /**
     * Optional child of the header. When set, its height replaces the header height as the scroll
     * distance in getScrollHeight.
     */
    private View stickView;

    /**
     * When true, a downward gesture that ends past the header does not bring the header back to
     * translation 0.
     */
    private boolean stickViewFixed = false;

    /**
     * Held here so setAdapter can postpone attaching it until the placeholder row has been added.
     */
    private ListAdapter adapter;
    private OnChildUpdateListener childUpdateListener;

    /**
     * Scroll position at the last touch down, layout adjustment or return to the top.
     * onScrollChanged subtracts it to tell the scroll direction since then.
     */
    private int baseScrollY;
    /**
     * Set to true in initHeaderView. Until then, setAdapter only stores the adapter while a header
     * is present.
     */
    private boolean headerShown = false;

    public ChildUpdatedListView(Context context) {
        this(context, null);
    }

    public ChildUpdatedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildUpdatedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScrollViewCallbacks(this);
    }

    /**
     * The list view is its own scroll callback; these are told the same scroll events after it.
     */
    private final List<ObservableScrollViewCallbacks> scrollCallbacks = new ArrayList<ObservableScrollViewCallbacks>();

    /**
     * Null and duplicate callbacks are ignored.
     */
    public void addScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        if (callbacks != null && !scrollCallbacks.contains(callbacks)) {
            scrollCallbacks.add(callbacks);
        }
    }

    public void removeScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        scrollCallbacks.remove(callbacks);
    }

    /**
     * Stops every scroll event, including header tracking and the extra callbacks, until
     * enableScrollCallbacks or attachStickView registers the list again.
     */
    public void disableScrollCallbacks() {
        setScrollViewCallbacks(null);
    }

    public void enableScrollCallbacks() {
        setScrollViewCallbacks(this);
    }

    public void setOnChildUpdateListener(OnChildUpdateListener listener) {
        childUpdateListener = listener;
    }

    /**
     * This runs after every draw of the children, so the listener is called once per frame and
     * should be cheap.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (childUpdateListener != null) {
            childUpdateListener.onChildUpdated();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;

        // With a header present, the adapter is attached here only after initHeaderView has added
        // the placeholder row; otherwise initHeaderView attaches it.
        if (headerView == null) {
            super.setAdapter(adapter);
        } else {
            if (headerShown) {
                super.setAdapter(adapter);
            }
        }
    }

    public void setStickView(View view) {
        attachStickView(view, -1, false);
    }

    public void setStickViewFixed(View view, boolean fixed) {
        attachStickView(view, -1, fixed);
    }

    public void setStickViewWithId(View view, int stickViewId) {
        attachStickView(view, stickViewId, false);
    }

    public void attachStickView(View view, int stickViewId, boolean fixed) {
        if (view == null || headerView != null) {
            return;
        }

        headerView = view;
        stickViewFixed = fixed;
        // Only positive ids are looked up, so the -1 passed by the setStickView overloads leaves
        // stickView null.
        if (stickViewId > 0) {
            stickView = headerView.findViewById(stickViewId);
        }

        if (headerView.getHeight() == 0) {// header not laid out yet, wait for its layout
            ScrollUtils.addOnGlobalLayoutListener(headerView, new Runnable() {
                @Override
                public void run() {
                    initHeaderView();
                }
            });
        } else {
            initHeaderView();
        }

        // Registers the list as its own callback again, in case disableScrollCallbacks was called
        // earlier.
        setScrollViewCallbacks(this);
    }

    private void initHeaderView() {
        headerShown = true;

        int headerHeight = headerView.getHeight();
        Log.i(TAG, "initHeaderView headerHeight:" + headerHeight);
        // The blank row reserves room at the top so the first real row starts below the header.
        // For example, a 150 px header gives a 150 px placeholder.
        View view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        view.setMinimumHeight(headerHeight);
        addHeaderView(view);
        if (adapter != null) {
            super.setAdapter(adapter);
        }

        // The header's parent is used as the touch interception group, so the header must already
        // be attached to a ViewGroup.
        setTouchInterceptionViewGroup((ViewGroup) headerView.getParent());
        adjustHeaderPosition();
    }

    public void adjustHeaderPosition() {
        if (headerView != null) {
            // Before the list itself is laid out its scroll values are not usable, so positioning
            // waits for the list's next global layout.
            if (getHeight() <= 0) {
                ScrollUtils.addOnGlobalLayoutListener(this, new Runnable() {
                    @Override
                    public void run() {
                        updateScrollPosition();
                    }
                });
                return;
            }

            updateScrollPosition();
        }
    }

    private void updateScrollPosition() {
        // The count comes from the stored adapter, so the placeholder row is not included.
        int count = adapter != null ? adapter.getCount() : 0;
        Log.i(TAG, "currentScrollY:" + getCurrentScrollY() + ", mAdapter.getCount:" + count + ", stickViewIsShown:" + isStickViewShown());

        // Later offsets in onScrollChanged are measured from this position.
        baseScrollY = getCurrentScrollY();
        if (count <= 0) {// when the list is empty,we need to show the stick view.
            hideHeader();
        } else { // when the list has item,if the header is not show,we layout it to the invisible view position,to hide it.
            if (getCurrentScrollY() < getScrollHeight()) {
                // Position 0 is the placeholder. Selecting 1 puts the first real row at the top
                // and scrolls the placeholder out of view.
                setSelection(1);
            } else if (getCurrentScrollY() >= getScrollHeight()) {
                if (!isHeaderFullyScrolled()) {
                    showHeader();
                }
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Iterates over a copy so a callback can add or remove callbacks during dispatch without
        // breaking the loop.
        for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(scrollCallbacks)) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
        if (headerView != null) {
            int headerHeight = getScrollHeight();
            // Returning to the very top clears the base, so offset then equals scrollY.
            if (scrollY == 0) {
                baseScrollY = scrollY;
            }
            int offset = scrollY - baseScrollY;

            Log.i(TAG, "onScrollChanged offset:" + offset + ", scrollY:" + scrollY + ", scrollViewHeight:" + headerHeight + ", position:" + getFirstVisiblePosition() + ", stickViewIsShown:" + isStickViewShown());
            // Within the scroll height, the header follows the list one to one.
            // ScrollUtils.getFloat clamps -scrollY to the range from -headerHeight to 0; for
            // example, a height of 120 and a scrollY of 50 give -50.
            if (scrollY <= headerHeight) {
                // While scrolling back up, a header already at translation 0 is left where it is.
                if (offset < 0) {
                    if (isStickViewShown()) {
                        return;
                    }
                }

                float headerTransY = ScrollUtils.getFloat(-scrollY, -headerHeight, 0);
                // stop any running header animation before moving it directly
                ViewPropertyAnimator.animate(headerView).cancel();
                ViewHelper.setTranslationY(headerView, headerTransY);
                Log.i(TAG, "headerTranslationY:" + headerTransY);
            } else {
                // Past the scroll height while still scrolling down, a header that is not at 0 is
                // snapped to -headerHeight and stops moving with the list.
                if (offset > 0) {
                    if (!isStickViewShown()) {
                        ViewPropertyAnimator.animate(headerView).cancel();
                        ViewHelper.setTranslationY(headerView, -headerHeight);
                        Log.i(TAG, "scrollViewHeight:" + headerHeight);
                    }
                }
            }
        }
    }

    @Override
    public void onDownMotionEvent() {
        for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(scrollCallbacks)) {
            callbacks.onDownMotionEvent();
        }
        // Each new touch restarts the offset measurement from the current scroll.
        baseScrollY = getCurrentScrollY();
        Log.i(TAG, "onDownMotionEvent mBaseTranslationY:" + baseScrollY);
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(scrollCallbacks)) {
            callbacks.onUpOrCancelMotionEvent(scrollState);
        }
        if (headerView != null) {
            Log.i(TAG, "scrollState:" + scrollState + ", scrollY:" + getCurrentScrollY() + ", headViewHeight:" + headerView.getHeight());

            int headerHeight = getScrollHeight();
            // The header is animated at the end of a gesture only once the list is past the scroll
            // height; within that range onScrollChanged has already placed it.
            if (getCurrentScrollY() > headerHeight) {
                // DOWN animates the header to 0 through hideHeader unless stickViewFixed is set.
                // UP animates it to minus the scroll height through showHeader.
                if (scrollState == ScrollState.DOWN) {
                    if (!stickViewFixed) {
                        hideHeader();
                    }
                } else if (scrollState == ScrollState.UP) {
                    showHeader();
                }
            }
        }
    }

    /**
     * Reads headerView without a null check, so call this only after a header has been attached.
     */
    public int getScrollHeight() {
        return stickView != null ? stickView.getHeight() : headerView.getHeight();
    }

    private boolean isStickViewShown() {
        return ViewHelper.getTranslationY(headerView) == 0;
    }

    /**
     * Exact float comparison: this is true only when the translation equals minus the scroll
     * height, as set by onScrollChanged or by a finished showHeader animation.
     */
    private boolean isHeaderFullyScrolled() {
        return ViewHelper.getTranslationY(headerView) == -getScrollHeight();
    }

    /**
     * Animates the header to translation 0, its laid-out position, over 200 ms. Nothing happens
     * when it is already there.
     */
    private void hideHeader() {
        if (ViewHelper.getTranslationY(headerView) != 0) {
            ViewPropertyAnimator.animate(headerView).cancel();
            ViewPropertyAnimator.animate(headerView).translationY(0).setDuration(200L).start();
        }
    }

    /**
     * Animates the header up to minus the scroll height over 200 ms, for example to -120 for a 120
     * px header, unless it is already there.
     */
    private void showHeader() {
        float translationY = ViewHelper.getTranslationY(headerView);

        int headerHeight = getScrollHeight();
        if (translationY != -headerHeight) {
            ViewPropertyAnimator.animate(headerView).cancel();
            ViewPropertyAnimator.animate(headerView).translationY(-headerHeight).setDuration(200L).start();
        }
    }

    /**
     * Called after each dispatchDraw pass.
     */
    public interface OnChildUpdateListener {
        void onChildUpdated();
    }

}
