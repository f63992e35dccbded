/*
 * resultCode carries the failure state of the comment load request.
 */
package com.dravilix.topvideo.ui.comment.listener;

/**
 * Asked to reload the comments (after a send), and told when loading them failed.
 */
public interface CommentLoadListener {
    void onRefresh();

    void onCommentLoadError(int resultCode);
}
