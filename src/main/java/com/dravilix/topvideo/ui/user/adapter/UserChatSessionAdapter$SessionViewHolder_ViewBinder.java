/*
 * Butter Knife binder for a chat session row holder; bind returns a new SessionViewHolderUnbinder
 * built from the target holder, finder and source.
 */
package com.dravilix.topvideo.ui.user.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public final class UserChatSessionAdapter$SessionViewHolder_ViewBinder implements butterknife.internal.ViewBinder<UserChatSessionAdapter.SessionViewHolder> {

    @Override
    public Unbinder bind(Finder finder, UserChatSessionAdapter.SessionViewHolder target, Object source) {
        return new SessionViewHolderUnbinder<>(target, finder, source);
    }

}
