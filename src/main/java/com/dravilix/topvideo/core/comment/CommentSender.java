/*
 * Forwards comment and reply sends to a CommentInputController and passes its result callbacks on
 * to one CommentSendListener. The constructor makes this object the controller's callback, so each
 * send goes out through the controller and its outcome comes back through onCommentSendSuccess or
 * onCommentSendFailure. Only the listener set last is told. With no listener set, results are only
 * logged.
 */
package com.dravilix.topvideo.core.comment;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.ui.comment.CommentVideoInfo;
import com.dravilix.topvideo.ui.comment.VideoInfo;

/**
 * Sends comments and replies on a video through {@link CommentInputController} (which refuses
 * content with an illegal word) and reports the result per video.
 */
public class CommentSender implements CommentInputController.CommentInputCallback {
    private static final String TAG = "CommentSender";

    private CommentInputController inputController;
    private CommentSendListener listener;

    public CommentSender(Context context) {
        inputController = new CommentInputController(context);
        inputController.setCallback(this);
    }

    public void setCommentSendListener(CommentSendListener listener) {
        this.listener = listener;
    }

    public void sendComment(CommentVideoInfo videoInfo, String content) {
        inputController.sendComment(videoInfo, content);
    }

    public void sendComment(CommentVideoInfo videoInfo, String content, Comment.CommentReply reply) {
        inputController.sendComment(videoInfo, content, reply);
    }

    @Override
    public void onCommentSendSuccess(VideoInfo videoInfo, String commentId, String content, Comment.CommentReply reply, int toastType, String toast) {
        Log.d(TAG, "onCommentSendSuccess commentId=" + commentId);
        if (listener != null) {
            listener.onCommentSendSuc((CommentVideoInfo) videoInfo, commentId, content, reply);
        }
    }

    @Override
    public void onCommentSendFailure(String md, String reason) {
        Log.d(TAG, "onCommentSendFailure md=" + md + " reason=" + reason);
        if (listener != null) {
            listener.onCommentSendFailure(md, reason);
        }
    }

    public interface CommentSendListener {
        void onCommentSendSuc(CommentVideoInfo video, String commentId, String content, Comment.CommentReply reply);

        void onCommentSendFailure(String md, String reason);
    }
}
