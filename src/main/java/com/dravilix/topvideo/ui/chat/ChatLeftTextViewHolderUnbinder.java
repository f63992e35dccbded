/*
 * Adds the emoji text view with id yf_chat_text to the shared chat-row bindings, and clears it on
 * unbind after the shared fields.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

public class ChatLeftTextViewHolderUnbinder<T extends ChatMsgAdapter.ChatLeftTextViewHolder> extends AbsChatViewHolderUnbinder<T> {
    public ChatLeftTextViewHolderUnbinder(T target, Finder finder, Object source) {
        super(target, finder, source);
        target.chatText = finder.findRequiredViewAsType(source, R.id.yf_chat_text, "field 'chatText'", EmojiTextView.class);
    }

    @Override
    public void unbind() {
        // Must be read before super.unbind(), which sets this.target to null.
        ChatMsgAdapter.ChatLeftTextViewHolder target = (ChatMsgAdapter.ChatLeftTextViewHolder) this.target;
        super.unbind();
        target.chatText = null;
    }
}
