/*
 * Lets ButterKnife bind a LiveInputFragment by returning a new LiveInputFragment_ViewBinding over
 * the target, finder and source as its Unbinder.
 */
package com.dravilix.topvideo.ui.live.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LiveInputFragment_ViewBinder implements ViewBinder<LiveInputFragment> {
  @Override public Unbinder bind(Finder finder, LiveInputFragment target,
      Object source) {
    return new LiveInputFragment_ViewBinding<>(target, finder, source);
  }
}
