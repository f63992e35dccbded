/*
 * Connects UserFragment to ButterKnife's binding lookup: bind passes the target, finder and source
 * to UserFragmentBinding and returns it as the Unbinder.
 */
package com.dravilix.topvideo.ui.user.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserFragment_ViewBinder implements ViewBinder<UserFragment> {
  @Override
  public Unbinder bind(
      final Finder finder, final UserFragment target, Object source) {
    return new UserFragmentBinding<>(target, finder, source);
  }
}
