/*
 * Binds a MediaEditFragment for ButterKnife by building a MediaEditFragment_ViewBinding from the
 * target, Finder and source and returning it as the Unbinder.
 */
package com.dravilix.topvideo.ui.record.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MediaEditFragment_ViewBinder implements ViewBinder<MediaEditFragment> {
  @Override
  public Unbinder bind(Finder finder, MediaEditFragment target, Object source) {
    return new MediaEditFragment_ViewBinding<>(target, finder, source);
  }
}
