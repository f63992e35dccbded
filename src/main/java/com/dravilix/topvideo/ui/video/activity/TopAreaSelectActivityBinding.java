/*
 * Binds TopAreaSelectActivity's area RecyclerView by id through ButterKnife's Finder at
 * construction and nulls it on unbind; a second unbind throws.
 */
package com.dravilix.topvideo.ui.video.activity;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

public class TopAreaSelectActivityBinding<T extends TopAreaSelectActivity> implements Unbinder {
  protected T target;

  public TopAreaSelectActivityBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mYfRvArea = finder.findRequiredViewAsType(source, R.id.yf_rv_area, "field 'mYfRvArea'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, marking this unbinder cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mYfRvArea = null;

    this.target = null;
  }
}
