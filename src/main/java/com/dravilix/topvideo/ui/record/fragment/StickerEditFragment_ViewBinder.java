/*
 * Builds the binder for a StickerEditFragment by taking resources from the context the finder
 * returns for the source, then passing them to StickerEditFragmentBinder together with the target,
 * finder and source.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class StickerEditFragment_ViewBinder implements ViewBinder<StickerEditFragment> {
  @Override public Unbinder bind(Finder finder, final StickerEditFragment target, Object source) {
    Resources res = finder.getContext(source).getResources();
    return new StickerEditFragmentBinder<>(target, finder, source, res);
  }
}
