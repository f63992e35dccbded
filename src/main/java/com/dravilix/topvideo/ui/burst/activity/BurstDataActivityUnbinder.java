/*
 * Looks up the activity's toolbar, tab strip and pager by id in the constructor and stores them in
 * its fields, failing through Finder's required lookup when one is absent. unbind nulls those
 * fields and the stored target, so a second unbind throws IllegalStateException.
 */
package com.dravilix.topvideo.ui.burst.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.flyco.tablayout.SlidingTabLayout;
import com.dravilix.topvideo.R;

public class BurstDataActivityUnbinder<T extends BurstDataActivity> implements Unbinder {
  protected T target;

  public BurstDataActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabSourceTitle = finder.findRequiredViewAsType(source, R.id.yf_burst_source_indicator, "field 'mTabSourceTitle'", SlidingTabLayout.class);
    target.mVpBurstSource = finder.findRequiredViewAsType(source, R.id.yf_vp_burst_source, "field 'mVpBurstSource'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mTabSourceTitle = null;
    target.mVpBurstSource = null;

    this.target = null;
  }
}
