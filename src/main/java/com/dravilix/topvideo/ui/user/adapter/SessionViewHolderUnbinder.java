/*
 * Attaches the views of a chat session row to a UserChatSessionAdapter.SessionViewHolder and later
 * detaches them. The constructor looks up each view by id in source through the Finder, stores it
 * on the holder and keeps the holder, so that unbind can null every field.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.base.widget.BadgeView;
import com.dravilix.topvideo.R;

public class SessionViewHolderUnbinder<T extends UserChatSessionAdapter.SessionViewHolder> implements Unbinder {
  protected T target;

  public SessionViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type. The quoted
    // field name describes the failure.
    target.chatSessionIcon = finder.findRequiredViewAsType(source, R.id.chat_session_icon, "field 'chatSessionIcon'", ImageView.class);
    target.chatSessionTitle = finder.findRequiredViewAsType(source, R.id.chat_session_title, "field 'chatSessionTitle'", TextView.class);
    target.chatSessionTime = finder.findRequiredViewAsType(source, R.id.chat_session_time, "field 'chatSessionTime'", TextView.class);
    target.chatSessionContent = finder.findRequiredViewAsType(source, R.id.chat_session_content, "field 'chatSessionContent'", TextView.class);
    target.chatSessionTip = finder.findRequiredViewAsType(source, R.id.chat_session_tip, "field 'chatSessionTip'", BadgeView.class);
    target.userMsgItemRoot = finder.findRequiredViewAsType(source, R.id.user_msg_item_root, "field 'userMsgItemRoot'", FrameLayout.class);
    target.statusIcon = finder.findRequiredViewAsType(source, R.id.chat_status_icon, "field 'statusIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each instance can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chatSessionIcon = null;
    target.chatSessionTitle = null;
    target.chatSessionTime = null;
    target.chatSessionContent = null;
    target.chatSessionTip = null;
    target.userMsgItemRoot = null;
    target.statusIcon = null;

    this.target = null;
  }
}
