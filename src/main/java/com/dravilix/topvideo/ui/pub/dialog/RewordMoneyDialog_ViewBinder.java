/*
 * Butter Knife's entry point for RewordMoneyDialog: bind passes the finder, dialog and source
 * straight to a new RewordMoneyDialogUnbinder, which does the lookups and is returned as the
 * Unbinder.
 */
package com.dravilix.topvideo.ui.pub.dialog;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class RewordMoneyDialog_ViewBinder implements ViewBinder<RewordMoneyDialog> {
  @Override public Unbinder bind(Finder finder, RewordMoneyDialog target,
      Object source) {
    return new RewordMoneyDialogUnbinder<>(target, finder, source);
  }
}
