/*
 * Lets ButterKnife bind a ChatRoomFragment by returning a new ChatRoomFragment_ViewBinding over
 * the target, finder and source as its Unbinder.
 */
package com.dravilix.topvideo.ui.live.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatRoomFragment_ViewBinder implements ViewBinder<ChatRoomFragment> {
  @Override public Unbinder bind(Finder finder, ChatRoomFragment target,
      Object source) {
    return new ChatRoomFragment_ViewBinding<>(target, finder, source);
  }
}
