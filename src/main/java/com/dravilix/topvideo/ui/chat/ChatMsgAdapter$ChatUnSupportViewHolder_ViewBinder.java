/*
 * Hands the ChatUnSupportViewHolder, finder and source to a new ChatUnSupportViewHolderBinding,
 * and bind returns that object as the holder's Unbinder.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatMsgAdapter$ChatUnSupportViewHolder_ViewBinder implements ViewBinder<ChatMsgAdapter.ChatUnSupportViewHolder> {
  @Override
  public Unbinder bind(Finder finder,
      ChatMsgAdapter.ChatUnSupportViewHolder target, Object source) {
    return new ChatUnSupportViewHolderBinding<>(target, finder, source);
  }
}
