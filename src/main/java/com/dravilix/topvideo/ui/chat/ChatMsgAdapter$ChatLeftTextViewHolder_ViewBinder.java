/*
 * Creates the unbinder for a ChatLeftTextViewHolder, and its constructor fills the shared fields
 * and chatText before bind returns it.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatMsgAdapter$ChatLeftTextViewHolder_ViewBinder implements ViewBinder<ChatMsgAdapter.ChatLeftTextViewHolder> {
  @Override
  public Unbinder bind(Finder finder,
      ChatMsgAdapter.ChatLeftTextViewHolder target, Object source) {
    return new ChatLeftTextViewHolderUnbinder<>(target, finder, source);
  }
}
