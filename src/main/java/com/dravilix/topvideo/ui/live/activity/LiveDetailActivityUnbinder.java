/*
 * Fills LiveDetailActivity's view fields from the given source through the Finder, which fails if
 * a required view is missing or of another type. unbind clears the view fields and drops the
 * target, so a second unbind throws.
 */
package com.dravilix.topvideo.ui.live.activity;

import android.content.res.Resources;
import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.live.widget.LiveVideoViewWrapper;
import com.dravilix.topvideo.ui.widget.EmptyView;
import com.flyco.tablayout.SlidingTabLayout;

/**
 * Binds the pager, tab strip, player wrapper and empty view, and the tab titles from resources.
 */
public class LiveDetailActivityUnbinder<T extends LiveDetailActivity> implements Unbinder {
  protected T target;

  public LiveDetailActivityUnbinder(T target, Finder finder, Object source, Resources res) {
    this.target = target;

    target.mViewPager = finder.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mPagerIndicator = finder.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mPagerIndicator'", SlidingTabLayout.class);
    target.mLiveVideoViewWrapper = finder.findRequiredViewAsType(source, R.id.video_view, "field 'mLiveVideoViewWrapper'", LiveVideoViewWrapper.class);
    target.mEmptyView = finder.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);

    // The titles array is not a view, so unbind leaves it set.
    target.mLiveTabTitles = res.getStringArray(R.array.live_tab_titles);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.mPagerIndicator = null;
    target.mLiveVideoViewWrapper = null;
    target.mEmptyView = null;

    // Dropping the reference means this binder no longer holds the activity.
    this.target = null;
  }
}
