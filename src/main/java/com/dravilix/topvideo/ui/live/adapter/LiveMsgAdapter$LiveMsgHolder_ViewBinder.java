/*
 * ButterKnife ViewBinder for LiveMsgAdapter.LiveMsgHolder, returning a LiveMsgHolderUnbinder built
 * from the holder, finder and source.
 */
package com.dravilix.topvideo.ui.live.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LiveMsgAdapter$LiveMsgHolder_ViewBinder implements ViewBinder<LiveMsgAdapter.LiveMsgHolder> {
  @Override public Unbinder bind(final Finder finder, final LiveMsgAdapter.LiveMsgHolder target,
      Object source) {
    return new LiveMsgHolderUnbinder<>(target, finder, source);
  }
}
