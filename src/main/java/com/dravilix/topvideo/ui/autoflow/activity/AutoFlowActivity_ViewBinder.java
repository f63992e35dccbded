/*
 * Binds views for AutoFlowActivity by returning a new AutoFlowActivityUnbinder built from the
 * target activity, the finder and the source.
 */
package com.dravilix.topvideo.ui.autoflow.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AutoFlowActivity_ViewBinder implements ViewBinder<AutoFlowActivity> {
  @Override
  public Unbinder bind(final Finder finder, final AutoFlowActivity target, Object source) {
    return new AutoFlowActivityUnbinder<>(target, finder, source);
  }
}
