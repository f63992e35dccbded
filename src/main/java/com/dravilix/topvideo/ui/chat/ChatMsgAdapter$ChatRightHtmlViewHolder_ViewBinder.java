/*
 * Creates the unbinder for a ChatRightHtmlViewHolder, and its constructor fills the shared fields
 * and chatHtml before bind returns it for later clearing.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatMsgAdapter$ChatRightHtmlViewHolder_ViewBinder implements ViewBinder<ChatMsgAdapter.ChatRightHtmlViewHolder> {
  @Override
  public Unbinder bind(Finder finder,
      ChatMsgAdapter.ChatRightHtmlViewHolder target, Object source) {
    return new ChatRightHtmlViewHolderUnbinder<>(target, finder, source);
  }
}
