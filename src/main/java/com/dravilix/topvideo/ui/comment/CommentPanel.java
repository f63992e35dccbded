package com.dravilix.topvideo.ui.comment;

/**
 * A comment panel (input or list) that is opened for one commentable item, shown and closed
 * again.
 */
public interface CommentPanel {
    void open(ICommentData data);

    void close();

    void onShow();
}
