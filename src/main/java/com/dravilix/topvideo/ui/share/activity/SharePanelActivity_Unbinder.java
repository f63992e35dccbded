/*
 * Binds the share panel's views into fields of a SharePanelActivity and later clears them. The
 * constructor looks up each view by id through the Finder, stores it on the target and wires the
 * cancel button to the target's onClick. unbind undoes all of this and may be called only once.
 */
package com.dravilix.topvideo.ui.share.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

public class SharePanelActivity_Unbinder<T extends SharePanelActivity> implements Unbinder {
  /**
   * Becomes null once unbind has run, and unbind uses that to detect a second call.
   */
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from the cancel button.
   */
  private View cancelView;

  public SharePanelActivity_Unbinder(final T target, Finder finder, Object source) {
    this.target = target;

    // A required lookup fails when its id is missing from the inflated layout. The quoted text
    // names the field in that failure message.
    target.mTopTitleLayout = finder.findRequiredView(source, R.id.top_title_layout, "field 'mTopTitleLayout'");
    target.mTopTitle = finder.findRequiredViewAsType(source, R.id.top_title, "field 'mTopTitle'", TextView.class);
    target.mTopIcon = finder.findRequiredViewAsType(source, R.id.top_icon, "field 'mTopIcon'", ImageView.class);
    target.mShareListContainer = finder.findRequiredViewAsType(source, R.id.yf_share_list_layout, "field 'mShareListContainer'", LinearLayout.class);
    target.mYfRecyclerViewShare = finder.findRequiredViewAsType(source, R.id.yf_recycler_view_share_list, "field 'mYfRecyclerViewShare'", RecyclerView.class);
    target.mYfDivider = finder.findRequiredViewAsType(source, R.id.yf_share_item_divider, "field 'mYfDivider'", FrameLayout.class);
    target.mYfRecyclerViewOtherAction = finder.findRequiredViewAsType(source, R.id.yf_recycler_view_other_action, "field 'mYfRecyclerViewOtherAction'", RecyclerView.class);
    target.mShareGridRecyclerView = finder.findRequiredViewAsType(source, R.id.yf_recycler_view_share_grid, "field 'mShareGridRecyclerView'", RecyclerView.class);
    View view;
    view = finder.findRequiredView(source, R.id.yf_ss_btn_cancel, "field 'mYfSsBtnCancel' and method 'onClick'");
    target.mYfSsBtnCancel = finder.castView(view, R.id.yf_ss_btn_cancel, "field 'mYfSsBtnCancel'", TextView.class);
    cancelView = view;
    // The debouncing listener drops a click that arrives right after another one, so a double tap
    // does not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopTitleLayout = null;
    target.mTopTitle = null;
    target.mTopIcon = null;
    target.mShareListContainer = null;
    target.mYfRecyclerViewShare = null;
    target.mYfDivider = null;
    target.mYfRecyclerViewOtherAction = null;
    target.mShareGridRecyclerView = null;
    target.mYfSsBtnCancel = null;

    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
