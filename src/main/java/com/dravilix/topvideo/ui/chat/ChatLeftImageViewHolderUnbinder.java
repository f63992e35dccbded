/*
 * Adds the image view with id yf_chat_img to the shared chat-row bindings, and clears it on unbind
 * after the shared fields.
 */
package com.dravilix.topvideo.ui.chat;

import android.widget.ImageView;

import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

public class ChatLeftImageViewHolderUnbinder<T extends ChatMsgAdapter.ChatLeftImageViewHolder> extends AbsChatViewHolderUnbinder<T> {
    public ChatLeftImageViewHolderUnbinder(T target, Finder finder, Object source) {
        super(target, finder, source);
        target.chatImg = finder.findRequiredViewAsType(source, R.id.yf_chat_img, "field 'chatImg'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Captured first because super.unbind() nulls this.target.
        ChatMsgAdapter.ChatLeftImageViewHolder target = (ChatMsgAdapter.ChatLeftImageViewHolder) this.target;
        super.unbind();
        target.chatImg = null;
    }
}
