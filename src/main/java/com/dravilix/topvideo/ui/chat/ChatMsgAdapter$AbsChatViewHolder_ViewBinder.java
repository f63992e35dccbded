/*
 * ButterKnife entry for the base chat holder: bind hands the holder and its view source to an
 * unbinder whose constructor does every lookup.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatMsgAdapter$AbsChatViewHolder_ViewBinder implements ViewBinder<ChatMsgAdapter.AbsChatViewHolder> {
  @Override
  public Unbinder bind(Finder finder,
      ChatMsgAdapter.AbsChatViewHolder target, Object source) {
    return new AbsChatViewHolderUnbinder<>(target, finder, source);
  }
}
