/*
 * Drives paging with one Runnable that posts itself again. startAutoScroll posts it, and each run
 * advances a page when allowed, then posts itself again after the interval. stopAutoScroll or
 * detaching removes it. A touch sets the touching flag so runs skip the move while it lasts, and
 * releasing the touch restarts the wait.
 */
package com.dravilix.topvideo.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every {@link #setInterval interval} while auto scroll
 * is on, going round to the first page after the last; a touch holds it until released.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long DEFAULT_INTERVAL = 3000;

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll = false;
    private boolean touching = false;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Fewer than two pages, or a touch in progress, skips the move but still reschedules,
            // so the loop keeps going while auto scroll is on. Example: at page 3 of 4 the next
            // page is 0, set without smooth scrolling so the pager jumps back instead of sliding
            // through every page.
            if (autoScroll && !touching && adapter != null && adapter.getCount() > 1) {
                int next = (getCurrentItem() + 1) % adapter.getCount();
                setCurrentItem(next, next != 0);
            }
            scheduleNext();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScroll = true;
        scheduleNext();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollRunnable);
    }

    private void scheduleNext() {
        // Removing first keeps at most one run pending, even when both a touch release and the
        // runnable call this.
        removeCallbacks(scrollRunnable);
        if (autoScroll) {
            postDelayed(scrollRunnable, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The next move comes a full interval after the finger lifts.
            touching = false;
            scheduleNext();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // autoScroll stays true, but no run is pending until startAutoScroll or a touch release
        // calls scheduleNext again.
        removeCallbacks(scrollRunnable);
    }
}
