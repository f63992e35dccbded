/*
 * Binds ChatRoomFragment's empty view, chat RecyclerView and TopvPtrLayout from the source through
 * the Finder. unbind sets them and its own target back to null, and throws if called again.
 */
package com.dravilix.topvideo.ui.live.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;

public class ChatRoomFragment_ViewBinding<T extends ChatRoomFragment> implements Unbinder {
  protected T target;

  public ChatRoomFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The empty view is kept as a plain View, so any view class may carry this id; the other two
    // are cast and must match.
    target.mYfEmptyView = finder.findRequiredView(source, R.id.yf_live_msg_empty, "field 'mYfEmptyView'");
    target.mYfRvLiveChat = finder.findRequiredViewAsType(source, R.id.yf_rv_live_chat, "field 'mYfRvLiveChat'", RecyclerView.class);
    target.mYfLivePtrLayout = finder.findRequiredViewAsType(source, R.id.yf_live_ptr_layout, "field 'mYfLivePtrLayout'", TopvPtrLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mYfEmptyView = null;
    target.mYfRvLiveChat = null;
    target.mYfLivePtrLayout = null;

    this.target = null;
  }
}
