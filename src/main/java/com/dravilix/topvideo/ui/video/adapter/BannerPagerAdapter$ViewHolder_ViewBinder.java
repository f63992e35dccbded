/*
 * Connects the nested BannerPagerAdapter.ViewHolder to ButterKnife's binding lookup: bind builds a
 * BannerPagerAdapterViewHolderBinding for the holder and returns it as the Unbinder.
 */
package com.dravilix.topvideo.ui.video.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BannerPagerAdapter$ViewHolder_ViewBinder implements ViewBinder<BannerPagerAdapter.ViewHolder> {
  @Override
  public Unbinder bind(
      final Finder finder, final BannerPagerAdapter.ViewHolder target, Object source) {
    return new BannerPagerAdapterViewHolderBinding<>(target, finder, source);
  }
}
