/*
 * Creates the unbinder for a ChatLeftImageViewHolder, and its constructor fills the shared fields
 * and chatImg before bind returns it for later clearing.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatMsgAdapter$ChatLeftImageViewHolder_ViewBinder implements ViewBinder<ChatMsgAdapter.ChatLeftImageViewHolder> {
  @Override
  public Unbinder bind(Finder finder,
      ChatMsgAdapter.ChatLeftImageViewHolder target, Object source) {
    return new ChatLeftImageViewHolderUnbinder<>(target, finder, source);
  }
}
