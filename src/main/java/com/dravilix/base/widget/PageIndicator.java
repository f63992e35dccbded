/*
 * Implementations receive the pager's page changes directly, because the interface is itself a
 * page-change listener.
 */
package com.dravilix.base.widget;

import android.support.v4.view.ViewPager;

/**
 * An indicator of the pages of a ViewPager; it listens to the pager and forwards the callbacks to
 * its own listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void scrollToPage(ViewPager viewPager, int page);

    void setCurrentItem(int item);

    int getCurrentItem();

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
