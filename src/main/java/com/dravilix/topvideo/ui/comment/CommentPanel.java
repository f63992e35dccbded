/*
 * open binds a panel to one ICommentData and close hides it; onShow and destroy do nothing unless
 * a panel overrides them.
 */
package com.dravilix.topvideo.ui.comment;

/**
 * A comment panel (input or list) that is opened for one commentable item, shown and closed
 * again, and destroyed with its host.
 */
public interface CommentPanel {
    void open(ICommentData data);

    void close();

    default void onShow() {
    }

    default void destroy() {
    }
}
