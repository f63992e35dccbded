/*
 * Hands the ChatRightTextViewHolder, finder and source to a new ChatRightTextViewHolderBinding,
 * and bind returns that object as the holder's Unbinder.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatMsgAdapter$ChatRightTextViewHolder_ViewBinder implements ViewBinder<ChatMsgAdapter.ChatRightTextViewHolder> {
  @Override
  public Unbinder bind(Finder finder,
      ChatMsgAdapter.ChatRightTextViewHolder target, Object source) {
    return new ChatRightTextViewHolderBinding<>(target, finder, source);
  }
}
