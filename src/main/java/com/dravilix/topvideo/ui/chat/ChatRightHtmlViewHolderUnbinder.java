/*
 * Binds the shared chat-row views through the base unbinder, then the HTML text view with id
 * yf_chat_html, and clears that view on unbind after the shared fields.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

public class ChatRightHtmlViewHolderUnbinder<T extends ChatMsgAdapter.ChatRightHtmlViewHolder> extends AbsChatViewHolderUnbinder<T> {
    public ChatRightHtmlViewHolderUnbinder(T target, Finder finder, Object source) {
        super(target, finder, source);
        target.chatHtml = finder.findRequiredViewAsType(source, R.id.yf_chat_html, "field 'chatHtml'", EmojiTextView.class);
    }

    @Override
    public void unbind() {
        // Read before super.unbind(), which sets this.target to null.
        ChatMsgAdapter.ChatRightHtmlViewHolder target = (ChatMsgAdapter.ChatRightHtmlViewHolder) this.target;
        super.unbind();
        target.chatHtml = null;
    }
}
