/*
 * Creates the unbinder for a ChatRightImageViewHolder, and its constructor fills the shared fields
 * and chatImg before bind returns it for later clearing.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatMsgAdapter$ChatRightImageViewHolder_ViewBinder implements ViewBinder<ChatMsgAdapter.ChatRightImageViewHolder> {
  @Override
  public Unbinder bind(Finder finder,
      ChatMsgAdapter.ChatRightImageViewHolder target, Object source) {
    return new ChatRightImageViewHolderUnbinder<>(target, finder, source);
  }
}
