/*
 * Binds LiveDetailActivity's ButterKnife fields by creating a LiveDetailActivityUnbinder from the
 * target, finder, source and the source context's Resources.
 */
package com.dravilix.topvideo.ui.live.activity;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LiveDetailActivity_ViewBinder implements ViewBinder<LiveDetailActivity> {
  @Override public Unbinder bind(final Finder finder, final LiveDetailActivity target,
      Object source) {
    Resources res = finder.getContext(source).getResources();
    return new LiveDetailActivityUnbinder<>(target, finder, source, res);
  }
}
