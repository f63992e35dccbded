/*
 * Two calls that bracket a single comment send; neither one carries a result.
 */
package com.dravilix.topvideo.ui.comment.listener;

/**
 * Told when sending a comment of the shown video starts and when it ends (with either result).
 */
public interface CommentTaskListener {
    void onCommentTaskStart();

    void onCommentTaskEnd();
}
