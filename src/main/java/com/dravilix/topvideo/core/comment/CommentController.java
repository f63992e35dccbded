/*
 * Bridges a comment panel to CommentInputController. Each ICommentData is wrapped in a
 * CommentVideo and sent, and the callback unwraps it again to report to the JsBridge listener. The
 * constructor creates the input controller with this object as its callback, so results arrive
 * here before they reach the listener. Without a listener, results are dropped.
 */
package com.dravilix.topvideo.core.comment;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.ui.comment.ICommentData;
import com.dravilix.topvideo.ui.comment.VideoInfo;

/**
 * Sends the comments of a comment panel through {@link CommentInputController} (which refuses
 * content with an illegal word and posts with the logged-in profile when there is one) and reports
 * the result with the panel's {@link ICommentData}.
 */
public class CommentController implements CommentInputController.CommentInputCallback {
    private static final String TAG = "CommentController";

    private CommentInputController inputController;
    private JsBridge listener;

    public interface JsBridge {
        void onCommentSendSuccess(ICommentData data, String commentId, String content);

        void onCommentSendFailure(String md, String reason);
    }

    public CommentController(Context context) {
        inputController = new CommentInputController(context);
        inputController.setCallback(this);
    }

    public void setListener(JsBridge listener) {
        this.listener = listener;
    }

    public void sendComment(ICommentData data, String content) {
        inputController.sendComment(new CommentVideo(data), content);
    }

    /**
     * The user is the one logged in; the post goes out with that profile.
     */
    public void sendCommentWithUser(ICommentData data, String content, UserInfo2 userInfo) {
        Log.d(TAG, "sendCommentWithUser user=" + userInfo);
        // userInfo appears only in the log line; the send itself is the same call as sendComment.
        inputController.sendComment(new CommentVideo(data), content);
    }

    @Override
    public void onCommentSendSuccess(VideoInfo videoInfo, String commentId, String content, Comment.CommentReply reply, int toastType, String toast) {
        if (listener != null) {
            // The cast needs the VideoInfo given back here to be the CommentVideo created in a
            // send method; any other type throws ClassCastException.
            listener.onCommentSendSuccess(((CommentVideo) videoInfo).data, commentId, content);
        }
    }

    @Override
    public void onCommentSendFailure(String md, String reason) {
        if (listener != null) {
            listener.onCommentSendFailure(md, reason);
        }
    }

    /**
     * The panel's item seen as the video a comment is sent for.
     */
    private static class CommentVideo implements VideoInfo {
        final ICommentData data;

        CommentVideo(ICommentData data) {
            this.data = data;
        }

        public String getMd() {
            return data.getMd();
        }

        public String getTitle() {
            return data.getTitle();
        }

        public int getDuration() {
            return data.getDuration();
        }

        public String getPicUrl() {
            return data.getPicUrl();
        }

        public int getPostTime() {
            return data.getPostTime();
        }

        public int getCommentCount() {
            return data.getCommentCount();
        }

        public void setCommentCount(int commentCount) {
            data.setCommentCount(commentCount);
        }

        public String getRefUrl() {
            return data.getRefUrl();
        }
    }
}
