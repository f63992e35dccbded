/*
 * Connects each view field of a SeriesActivity to the view with its layout id, and later clears
 * those fields. The constructor does every lookup at once through the Finder, reading from the
 * source object it is given. It keeps the activity so that unbind can null the same twelve fields.
 * After unbind the instance holds no target and cannot be used again.
 */
package com.dravilix.topvideo.ui.series.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.widget.EmptyView;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;

public class SeriesActivityUnbinder<T extends SeriesActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup must find a view of the stated class; the quoted field name is passed along for
   * the lookup's error message.
   */
  public SeriesActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.coordinatorLayout = finder.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.collapsingToolbarLayout = finder.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = finder.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.series_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.infoLayout = finder.findRequiredViewAsType(source, R.id.info_layout, "field 'infoLayout'", RelativeLayout.class);
    target.expandedTitle = finder.findRequiredViewAsType(source, R.id.expanded_title, "field 'expandedTitle'", TextView.class);
    target.publishTime = finder.findRequiredViewAsType(source, R.id.publish_time, "field 'publishTime'", TextView.class);
    target.viewCount = finder.findRequiredViewAsType(source, R.id.view_count, "field 'viewCount'", TextView.class);
    target.seriesDescription = finder.findRequiredViewAsType(source, R.id.series_description, "field 'seriesDescription'", TextView.class);
    target.topvPtrLayout = finder.findRequiredViewAsType(source, R.id.refresh_layout, "field 'topvPtrLayout'", TopvPtrLayout.class);
    target.emptyView = finder.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", EmptyView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the end of this method drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.coordinatorLayout = null;
    target.collapsingToolbarLayout = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.recyclerView = null;
    target.infoLayout = null;
    target.expandedTitle = null;
    target.publishTime = null;
    target.viewCount = null;
    target.seriesDescription = null;
    target.topvPtrLayout = null;
    target.emptyView = null;

    // Dropping the reference releases the activity and also marks this binder as already cleared.
    this.target = null;
  }
}
