/*
 * Butter Knife binder for MosaicEditFragment: bind hands target, finder and source to a new
 * MosaicEditFragment_ViewBinding, returned as its Unbinder.
 */
package com.dravilix.topvideo.ui.record.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MosaicEditFragment_ViewBinder implements ViewBinder<MosaicEditFragment> {
  @Override
  public Unbinder bind(Finder finder, MosaicEditFragment target, Object source) {
    return new MosaicEditFragment_ViewBinding<>(target, finder, source);
  }
}
