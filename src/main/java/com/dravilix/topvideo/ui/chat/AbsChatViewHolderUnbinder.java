/*
 * Looks up the five views that every chat row shares and stores them in the holder's fields, then
 * clears those fields on unbind. Subclasses call this constructor first and then bind their own
 * view. In unbind they read target before calling super.unbind(), because that call sets it to
 * null.
 */
package com.dravilix.topvideo.ui.chat;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;

public class AbsChatViewHolderUnbinder<T extends ChatMsgAdapter.AbsChatViewHolder> implements Unbinder {
    protected T target;

    /**
     * Each lookup throws if source has no view with that id or the view is not of the given class,
     * and the quoted field name appears in the error.
     */
    public AbsChatViewHolderUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.chatTime = finder.findRequiredViewAsType(source, R.id.yf_tv_chat_time, "field 'chatTime'", TextView.class);
        target.userImg = finder.findRequiredViewAsType(source, R.id.yf_user_img, "field 'userImg'", ImageView.class);
        target.chatContent = finder.findRequiredViewAsType(source, R.id.yf_chat_content, "field 'chatContent'", FrameLayout.class);
        target.mChatSendingBar = finder.findRequiredViewAsType(source, R.id.yf_chat_sending, "field 'mChatSendingBar'", ProgressBar.class);
        target.mResendButton = finder.findRequiredViewAsType(source, R.id.yf_btn_resend, "field 'mResendButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.chatTime = null;
        target.userImg = null;
        target.chatContent = null;
        target.mChatSendingBar = null;
        target.mResendButton = null;
        this.target = null;
    }
}
