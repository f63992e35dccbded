/*
 * Connects TopAreaSelectActivity to ButterKnife's binding lookup: bind builds a
 * TopAreaSelectActivityBinding for the target, finder and source and returns it as the Unbinder.
 */
package com.dravilix.topvideo.ui.video.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopAreaSelectActivity_ViewBinder implements ViewBinder<TopAreaSelectActivity> {
  @Override
  public Unbinder bind(
      final Finder finder, final TopAreaSelectActivity target, Object source) {
    return new TopAreaSelectActivityBinding<>(target, finder, source);
  }
}
