/*
 * Binds a BannerPagerAdapter.ViewHolder's ad image, close button and holder frame by id when
 * constructed, and nulls them on unbind. Each view is required and must match its field's class;
 * the stored target doubles as the cleared marker, so a second unbind throws.
 */
package com.dravilix.topvideo.ui.video.adapter;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

public class BannerPagerAdapterViewHolderBinding<T extends BannerPagerAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public BannerPagerAdapterViewHolderBinding(T target, Finder finder, Object source) {
    this.target = target;

    // A missing view stops construction here, before the close button and holder are set.
    target.mYfBannerAdImg = finder.findRequiredViewAsType(source, R.id.yf_banner_ad_img, "field 'mYfBannerAdImg'", ImageView.class);
    target.mYfBannerAdCloseBtn = finder.findRequiredViewAsType(source, R.id.yf_banner_ad_close_btn, "field 'mYfBannerAdCloseBtn'", Button.class);
    target.mYfBannerAdHolder = finder.findRequiredViewAsType(source, R.id.yf_banner_ad_holder, "field 'mYfBannerAdHolder'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mYfBannerAdImg = null;
    target.mYfBannerAdCloseBtn = null;
    target.mYfBannerAdHolder = null;

    this.target = null;
  }
}
