/*
 * Entry point that binds a SharePanelActivity. The returned Unbinder does every view lookup in its
 * constructor and must be unbound later.
 */
package com.dravilix.topvideo.ui.share.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SharePanelActivity_ViewBinder implements ViewBinder<SharePanelActivity> {
  @Override public Unbinder bind(Finder finder, SharePanelActivity target, Object source) {
    return new SharePanelActivity_Unbinder<>(target, finder, source);
  }
}
