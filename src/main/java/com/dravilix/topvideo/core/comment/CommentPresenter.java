/*
 * Posts comments for the content in the CommentParam given by setParam. Each send goes to
 * CommentInputController together with the current reply target. Success is passed to
 * CommentSendListener with the device uuid and the id of the comment replied to. A failure with a
 * reason is shown as a toast posted to the main thread. setParam must be called first, and the
 * reply target stays until clearReplyComment.
 */
package com.dravilix.topvideo.core.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.comment.model.CommentParam;
import com.dravilix.topvideo.core.comment.model.VideoShareInfo;
import com.dravilix.topvideo.ui.comment.VideoInfo;
import com.dravilix.topvideo.ui.comment.listener.CommentSendListener;
import com.dravilix.topvideo.utils.DeviceUtils;

/**
 * Sends the comments of one comment list: a new comment on the content, or a reply to the comment
 * set by {@link #setReplyComment}. A refused send (illegal word, network) is shown as a toast.
 */
public class CommentPresenter implements CommentInputController.CommentInputCallback {
    private static final String TAG = "CommentPresenter";

    private Context context;
    private CommentParam param;
    private Comment.CommentReply replyComment;
    private CommentInputController inputController;
    private CommentSendListener commentSendListener;
    /**
     * The failure callback may come on any thread, while a Toast must be shown from the main
     * looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public CommentPresenter(Context context) {
        this.context = context.getApplicationContext();
        inputController = new CommentInputController(this.context);
        inputController.setCallback(this);
    }

    public void setParam(CommentParam param) {
        this.param = param;
    }

    public void setCommentSendListener(CommentSendListener listener) {
        this.commentSendListener = listener;
    }

    /**
     * Builds the reply target from the given values. It replaces any earlier target and is sent
     * with every later sendComment until it is cleared.
     */
    public void setReplyComment(String commentId, String uid, String userId, String content, String userName) {
        replyComment = new Comment.CommentReply();
        replyComment._id = commentId;
        replyComment.uid = uid;
        replyComment.user_id = userId;
        replyComment.content = content;
        replyComment.user_name = userName;
    }

    public void clearReplyComment() {
        replyComment = null;
    }

    public void sendComment(String content) {
        // Nothing is sent without a param or with empty content, and no callback or toast follows
        // in that case.
        if (param == null || StringUtils.isEmpty(content)) {
            Log.d(TAG, "sendComment nothing to send, param=" + param);
            return;
        }
        // Only md is copied into the VideoShareInfo; its other fields are left unset.
        VideoShareInfo videoInfo = new VideoShareInfo();
        videoInfo.md = param.md;
        inputController.sendComment(videoInfo, content, replyComment);
    }

    @Override
    public void onCommentSendSuccess(VideoInfo videoInfo, String commentId, String content, Comment.CommentReply reply, int toastType, String toast) {
        Log.d(TAG, "onCommentSendSuccess commentId=" + commentId);
        // The reply id comes from the reply passed back by the controller and is null for a plain
        // comment.
        final String replyId = reply != null ? reply._id : null;
        if (commentSendListener != null) {
            commentSendListener.onCommentSendSuc(commentId, DeviceUtils.getUuid(context), replyId, content);
        }
    }

    @Override
    public void onCommentSendFailure(String md, final String reason) {
        Log.d(TAG, "onCommentSendFailure md=" + md + " reason=" + reason);
        // An empty reason is only logged, with no toast.
        if (!StringUtils.isEmpty(reason)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the application context kept in the constructor, so the toast does not
                    // hold on to an activity.
                    Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
