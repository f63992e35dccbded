/*
 * Binds an UploadViewHolder by passing the target, finder and source to a new
 * UploadViewHolderUnbinder and returning that unbinder.
 */
package com.dravilix.topvideo.ui.user.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserUploadAdapter$UploadViewHolder_ViewBinder implements ViewBinder<UserUploadAdapter.UploadViewHolder> {
  @Override
  public Unbinder bind(Finder finder, UserUploadAdapter.UploadViewHolder  target, Object source) {
    return new UploadViewHolderUnbinder<>(target, finder, source);
  }
}
