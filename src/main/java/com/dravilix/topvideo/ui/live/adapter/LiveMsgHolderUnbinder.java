/*
 * Looks up the chat row's background, nickname, time, message and avatar views in the source
 * through the Finder and stores them on the holder. findRequiredViewAsType fails if a view is
 * absent or of another type. unbind nulls those fields and then the target, so it can run only
 * once.
 */
package com.dravilix.topvideo.ui.live.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

/**
 * Binds the views of one chat message row.
 */
public class LiveMsgHolderUnbinder<T extends LiveMsgAdapter.LiveMsgHolder> implements Unbinder {
  protected T target;

  public LiveMsgHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mYfLiveBackground = finder.findRequiredViewAsType(source, R.id.yf_live_background, "field 'mYfLiveBackground'", LinearLayout.class);
    target.mYfTvNickName = finder.findRequiredViewAsType(source, R.id.yf_tv_nick_name, "field 'mYfTvNickName'", TextView.class);
    target.mYfTvChatTime = finder.findRequiredViewAsType(source, R.id.yf_tv_chat_time, "field 'mYfTvChatTime'", TextView.class);
    // The field is typed EmojiTextView, so the row layout must use that class for this id.
    target.mYfTvLiveMessage = finder.findRequiredViewAsType(source, R.id.yf_tv_live_message, "field 'mYfTvLiveMessage'", EmojiTextView.class);
    target.mYfUserImg = finder.findRequiredViewAsType(source, R.id.yf_user_img, "field 'mYfUserImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because the first call clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mYfLiveBackground = null;
    target.mYfTvNickName = null;
    target.mYfTvChatTime = null;
    target.mYfTvLiveMessage = null;
    target.mYfUserImg = null;

    this.target = null;
  }
}
