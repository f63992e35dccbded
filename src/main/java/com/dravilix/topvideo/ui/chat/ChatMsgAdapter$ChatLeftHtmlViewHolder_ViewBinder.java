/*
 * Creates the unbinder for a ChatLeftHtmlViewHolder, and its constructor fills the shared fields
 * and chatHtml before bind returns it.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatMsgAdapter$ChatLeftHtmlViewHolder_ViewBinder implements ViewBinder<ChatMsgAdapter.ChatLeftHtmlViewHolder> {
  @Override
  public Unbinder bind(Finder finder,
      ChatMsgAdapter.ChatLeftHtmlViewHolder target, Object source) {
    return new ChatLeftHtmlViewHolderUnbinder<>(target, finder, source);
  }
}
