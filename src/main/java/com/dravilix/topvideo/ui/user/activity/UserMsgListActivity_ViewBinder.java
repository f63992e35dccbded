/*
 * Implements ButterKnife's ViewBinder for UserMsgListActivity: each bind call builds a new
 * UserMsgListActivityUnbinder, which does the view lookups itself, with the finder and source
 * passed on unchanged.
 */
package com.dravilix.topvideo.ui.user.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Hands binding of a UserMsgListActivity to UserMsgListActivityUnbinder.
 */
public final class UserMsgListActivity_ViewBinder implements ViewBinder<UserMsgListActivity> {
  @Override
  public Unbinder bind(final Finder finder, final UserMsgListActivity target, Object source) {
    return new UserMsgListActivityUnbinder<>(target, finder, source);
  }
}
