/*
 * Binds a MediaSelectFragment for ButterKnife by building a MediaSelectFragment_ViewBinding from
 * the target, Finder and source and returning it as the Unbinder.
 */
package com.dravilix.topvideo.ui.record.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MediaSelectFragment_ViewBinder implements ViewBinder<MediaSelectFragment> {
  @Override
  public Unbinder bind(Finder finder, MediaSelectFragment target, Object source) {
    return new MediaSelectFragment_ViewBinding<>(target, finder, source);
  }
}
