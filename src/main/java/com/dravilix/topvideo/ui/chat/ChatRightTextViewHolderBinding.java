/*
 * Wires the right-side chat text holder's chatText field to the EmojiTextView with id yf_chat_text
 * when constructed, and sets it back to null in unbind after the base class has unbound.
 */
package com.dravilix.topvideo.ui.chat;

import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

public class ChatRightTextViewHolderBinding<T extends ChatMsgAdapter.ChatRightTextViewHolder> extends AbsChatViewHolderUnbinder<T> {
    public ChatRightTextViewHolderBinding(T target, Finder finder, Object source) {
        super(target, finder, source);

        target.chatText = finder.findRequiredViewAsType(source, R.id.yf_chat_text, "field 'chatText'", EmojiTextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.chatText = null;
    }
}
