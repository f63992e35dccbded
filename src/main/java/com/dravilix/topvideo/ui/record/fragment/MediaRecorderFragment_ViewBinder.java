/*
 * Binds a MediaRecorderFragment for ButterKnife by building a MediaRecorderFragment_ViewBinding
 * from the target, Finder and source and returning it as the Unbinder.
 */
package com.dravilix.topvideo.ui.record.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MediaRecorderFragment_ViewBinder implements ViewBinder<MediaRecorderFragment> {
  @Override
  public Unbinder bind(Finder finder, MediaRecorderFragment target, Object source) {
    return new MediaRecorderFragment_ViewBinding<>(target, finder, source);
  }
}
