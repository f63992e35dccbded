/*
 * Lets ButterKnife bind a LiveDetailFragment by returning a new LiveDetailFragment_ViewBinding
 * over the target, finder and source as its Unbinder.
 */
package com.dravilix.topvideo.ui.live.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LiveDetailFragment_ViewBinder implements ViewBinder<LiveDetailFragment> {
  @Override public Unbinder bind(Finder finder, LiveDetailFragment target,
      Object source) {
    return new LiveDetailFragment_ViewBinding<>(target, finder, source);
  }
}
