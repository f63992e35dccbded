/*
 * Carries the new comment's id, the sender's uid, the replied-to id and the sent text.
 */
package com.dravilix.topvideo.ui.comment.listener;

/**
 * Told when a comment (or a reply, with replyId set) has been accepted by the server.
 */
public interface CommentSendListener {
    void onCommentSendSuc(String commentId, String uid, String replyId, String content);
}
