/*
 * Bind entry point for SeriesActivity that hands every view lookup to a new SeriesActivityUnbinder
 * and returns it for later unbinding.
 */
package com.dravilix.topvideo.ui.series.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SeriesActivity_ViewBinder implements ViewBinder<SeriesActivity> {
  @Override
  public Unbinder bind(Finder finder, SeriesActivity target, Object source) {
    return new SeriesActivityUnbinder<>(target, finder, source);
  }
}
