/*
 * Connects EmptyView to ButterKnife's binding lookup: bind builds an EmptyViewBinding for the view
 * and returns it as the Unbinder.
 */
package com.dravilix.topvideo.ui.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EmptyView_ViewBinder implements ViewBinder<EmptyView> {
  @Override
  public Unbinder bind(
      final Finder finder, final EmptyView target, Object source) {
    return new EmptyViewBinding<>(target, finder, source);
  }
}
