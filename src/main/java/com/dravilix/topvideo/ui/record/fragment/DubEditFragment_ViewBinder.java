/*
 * Binds a DubEditFragment for ButterKnife: it takes the Context from the source through the
 * Finder, gets its Resources and passes both to DubEditFragment_ViewBinding, which it returns as
 * the Unbinder.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DubEditFragment_ViewBinder implements ViewBinder<DubEditFragment> {
  @Override
  public Unbinder bind(Finder finder, DubEditFragment target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    return new DubEditFragment_ViewBinding<>(target, finder, source, res);
  }
}
