/*
 * Binds a UserMsgListActivity's empty-state view and chat session RecyclerView from the given
 * source in the constructor, and unbind nulls both fields and drops the activity reference.
 */
package com.dravilix.topvideo.ui.user.activity;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.user.view.EmptyView;

public class UserMsgListActivityUnbinder<T extends UserMsgListActivity> implements Unbinder {
    protected T activity;

    public UserMsgListActivityUnbinder(T activity, Finder finder, Object source) {
        this.activity = activity;

        activity.emptyView = finder.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", EmptyView.class);
        activity.mChatSessionView = finder.findRequiredViewAsType(source, R.id.my_chat_msg_list, "field 'mChatSessionView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.activity;
        // A null reference means unbind already ran, so a second call throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.emptyView = null;
        target.mChatSessionView = null;

        this.activity = null;
    }
}
