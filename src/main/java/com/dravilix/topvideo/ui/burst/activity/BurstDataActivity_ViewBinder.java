/*
 * Lets ButterKnife.bind attach views to BurstDataActivity by creating a BurstDataActivityUnbinder,
 * which does the lookups and later clears them.
 */
package com.dravilix.topvideo.ui.burst.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BurstDataActivity_ViewBinder implements ViewBinder<BurstDataActivity> {
  @Override public Unbinder bind(Finder finder, BurstDataActivity target,
      Object source) {
    return new BurstDataActivityUnbinder<>(target, finder, source);
  }
}
