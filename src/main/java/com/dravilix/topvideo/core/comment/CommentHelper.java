/*
 * Posts a comment or reply on a video, apart from any UI. sendComment tells the playback listener
 * to stop, records a pending Comment task and hands the text to CommentInputController, which
 * answers through the CommentInputCallback methods below, possibly from a background thread. Those
 * callbacks only pack the result into a Message for CommentResultHandler, which on the thread that
 * built this helper removes the task, resumes playback for the current video, cancels the
 * status-bar notification once no comment task is left and shows a toast. setVideoInfo must come
 * before sendComment, and setReply turns the next send into a reply.
 */
package com.dravilix.topvideo.core.comment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.CommentTaskHelper.CommentTaskType;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.user.UserCommentController;
import com.dravilix.topvideo.core.user.model.UserComment;
import com.dravilix.topvideo.ui.comment.VideoInfo;
import com.dravilix.topvideo.ui.comment.listener.PlaybackListener;
import com.dravilix.topvideo.ui.comment.listener.RetryListener;
import com.dravilix.topvideo.utils.ToastUtil;

/**
 * <b>Description</b>: 评论类，脱离UI存在，此类定义了评论的行为
 */
public class CommentHelper implements CommentInputController.CommentInputCallback {

    private static final String TAG = " CommentHelper";
    private Context context;
    private VideoInfo videoInfo = null;
    private String burstAuthorNick;
    /**
     * Set by setReply and dropped by the next successful sendComment call, so it applies to one
     * send only.
     */
    private Comment.CommentReply reply = null; //添加评论时的reply数据
    private CommentHelperListener listener; //主要用于通知外部评论何时开始何时结束
    private CommentResultHandler resultHandler; //评论结果处理
    private CommentInputController inputController; //评论提交控制器
    private RetryListener commentChangeListener;
    private PlaybackListener commentInputListener;
    /**
     * Id of the status-bar notification that the result handler cancels once the last pending
     * comment task is done.
     */
    private static final int NOTIFICATION_ID = 146;
    /**
     * Only the toasts are suppressed; task bookkeeping, playback resume and the change listener
     * still run.
     */
    private boolean silent = false;// 为true时不显示评论结果提示
    private CommentTaskHelper taskHelper;

    /**
     * Construct comment helper with context.
     *
     * @param context the context
     */
    public CommentHelper(@NonNull Context context) {
        // The no-argument Handler binds to the Looper of the constructing thread, so build the
        // helper on a thread with a Looper (normally the main thread) for results to be handled
        // there.
        this.context = context;
        resultHandler = new CommentResultHandler();
        taskHelper = new CommentTaskHelper();

        // The controller starts loading the illegal-word list if it is not loaded yet, and reports
        // every result back to this helper.
        inputController = new CommentInputController(context);
        inputController.setCallback(this);
    }

    /**
     * Send comment.
     *
     * @param content the content
     */
    public void sendComment(String content) {
        // With no video set or empty content nothing happens, and any pending reply is kept for
        // the next try.
        if(videoInfo!=null && !TextUtils.isEmpty(content)) {
            // comments play/pause
            if (commentInputListener != null) {
                // The result handler later calls onPlay once the result for the same video md
                // arrives.
                commentInputListener.onPlayEnd();
            }

            // The task is added before the send starts, so the handler's removal and count see it
            // even when the result comes back at once.
            taskHelper.addTask(videoInfo.getMd(), CommentTaskType.Comment);

            if (reply != null) {
                inputController.sendComment(videoInfo, content, reply);
            } else {
                inputController.sendComment(videoInfo, content);
            }
            // The controller already holds the reply, so clearing it here makes the next comment a
            // top-level one unless setReply is called again.
            clearReply();
        }
    }

    public void setCommentChangeListener(RetryListener listener) {
        Log.d(TAG, "setCommentChangeListener listener="+listener);
        commentChangeListener = listener;
    }

    public void setListener(CommentHelperListener listener) {
        this.listener = listener;
    }

    public void setCommentInputListener(PlaybackListener listener) {
        this.commentInputListener = listener;
    }

    private void cancelStatusBarToast(int toastId) {
        Log.d(TAG, "cancelStatusBarToast" + toastId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(toastId);
    }

    /**
     * Set video info
     *
     * @param videoInfo the {@link VideoInfo} object
     */
    public void setVideoInfo(VideoInfo videoInfo) {
        // A null video or a null md is rejected, and whatever video was set before stays in place.
        if(videoInfo == null || videoInfo.getMd() == null) {
            Log.e(TAG, "open md is empty!");
        } else {
            this.videoInfo = videoInfo;
        }
    }

    public void setReply(String _id, String uid, String user_id, String content, String user_name)
    {
        // Each call builds a fresh reply, replacing any earlier one.
        reply = new Comment.CommentReply();
        reply._id = _id;
        reply.uid = uid;
        reply.user_id = user_id;
        reply.content = content;
        reply.user_name = user_name;
    }

    public void clearReply()
    {
        if(reply != null){
            reply = null;
        }
    }
    
    public void setBurstAuthorNick(String nick) {
    	burstAuthorNick = nick;
    }

    /**
     * Stores a local UserComment copy through UserCommentController. The comment is marked with
     * source 46 when a burst author nick is set and 0 otherwise, and the reply fields are copied
     * only for replies.
     */
    private void recordComment(VideoInfo video, String commentId, String message,Comment.CommentReply reply) {
        Log.d(TAG, "recordComment video:" + video.toString() + " commentId:" + commentId + " content:" + message + " mBurstAuthorNick=" + burstAuthorNick);

        UserComment comment = new UserComment();
        comment.content = message;
        comment.commentId = commentId;
        comment.picUrl = video.getPicUrl();
        comment.md = video.getMd();
        // Milliseconds are cut to whole seconds: 1500000000123 becomes 1500000000.
        comment.commentTime = (int) (System.currentTimeMillis()/1000);
        comment.postTime = video.getPostTime();
        comment.duration = video.getDuration();
        comment.title = video.getTitle();
        comment.refUrl = video.getRefUrl();
        comment.burstAuthorNick = burstAuthorNick;
        comment.source = StringUtils.isEmpty(burstAuthorNick) ? 0 : 46;
        if (reply != null) {
           comment.replyId = reply._id;
           comment.replyContent = reply.content;
           comment.replyUid = reply.uid;
           comment.replyUserId = reply.user_id;
           comment.replyUserName = reply.user_name;
           Log.d(TAG, "recordComment reply="+reply.toString());
        }
        UserCommentController.getInstance(context.getApplicationContext()).addComment(comment);
    }

    @Override
    public void onCommentSendSuccess(VideoInfo videoInfo, String commentId, String commentContent, Comment.CommentReply reply, int toastType, String toast) {
        Log.d(TAG, "onCommentSendSuc md=" + videoInfo.getMd() + " title:" + videoInfo.getTitle() + " content:" + commentContent);
        // The record is written on the calling thread before the message is posted; the reply is
        // not passed on to the handler.
        recordComment(videoInfo, commentId, commentContent,reply);
        Message msg = resultHandler.obtainMessage(CommentResultHandler.MSG_SUCCESS);
        Bundle data = new Bundle();
        data.putString(CommentResultHandler.KEY_MD, videoInfo.getMd());
        data.putString(CommentResultHandler.KEY_ID, commentId);
        data.putString(CommentResultHandler.KEY_CONTENT, commentContent);
        data.putInt(CommentResultHandler.KEY_TOAST_TYPE, toastType);
        data.putString(CommentResultHandler.KEY_TOAST, toast);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void onCommentSendFailure(String md, String reason) {
        Log.d(TAG, "onCommentSendFailure reason="+reason);
        // A failure carries only the md and the reason text, which may name an illegal word, a
        // network error or a server reason.
        Message msg = resultHandler.obtainMessage(CommentResultHandler.MSG_FAILURE);
        Bundle data = new Bundle();
        data.putString(CommentResultHandler.KEY_MD, md);
        data.putString(CommentResultHandler.KEY_REASON, reason);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * <b>Description</b>: 索要监听评论相关事件，判断评论开始、结束
     */
    public interface CommentHelperListener {
        public void onCommentStart();

        public void onCommentFinish();
    }

    /**
     * Inner class, so it reads the helper's taskHelper, videoInfo, listeners and silent flag when
     * each message is handled.
     */
    private class CommentResultHandler extends Handler {
        public static final int MSG_SUCCESS = 1;
        public static final int MSG_FAILURE = 2;

        public static final String KEY_REASON = "comment_reason";
        public static final String KEY_MD = "comment_md";
        public static final String KEY_ID = "comment_id";
        public static final String KEY_CONTENT = "comment_content";
        public static final String KEY_TOAST_TYPE = "comment_toast_type";
        public static final String KEY_TOAST = "comment_toast";

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Bookkeeping runs for both outcomes. Playback resumes only when the result's md
            // equals the current video's md, so a late result for an earlier video does not
            // restart the current one. With comments pending on two videos, the first result
            // leaves the count at 1 and the notification stays; the second brings it to 0 and
            // cancels it.
            if (msg.what == MSG_FAILURE || msg.what == MSG_SUCCESS) {
                final String md = msg.getData().getString(KEY_MD);
                boolean result = taskHelper.removeTask(md, CommentTaskType.Comment);
                Log.d(TAG, "remove " + result);
                if (videoInfo != null && videoInfo.getMd() != null && videoInfo.getMd().equals(md)
                        && commentInputListener != null) {
                    commentInputListener.onPlay();
                }
                int count = taskHelper.countTasks(CommentTaskType.Comment);
                Log.d(TAG, "coment result   task count =" + count);
                if (count == 0) {
                    cancelStatusBarToast(NOTIFICATION_ID);;
                }
            }

            switch (msg.what) {
                case MSG_SUCCESS:
                    String commentContent = msg.getData().getString(KEY_CONTENT);
                    String toast = msg.getData().getString(KEY_TOAST);
                    int toastType = msg.getData().getInt(KEY_TOAST_TYPE);
                    if (!silent) {
                        // An empty toast text shows the default success string; otherwise a
                        // toastType of 1 uses the baobaobi icon and every other value uses the
                        // default success icon.
                        if (TextUtils.isEmpty(toast)) {
                            ToastUtil.createCenterToast(context, R.drawable.yf_ic_pub_suc, R.string.yf_comment_add_suc, 1000);
                        } else {
                            if (1 == toastType) {
                                ToastUtil.createCenterToast(context, R.drawable.ic_toast_baobaobi, toast, 1000);
                            } else {
                                ToastUtil.createCenterToast(context, R.drawable.yf_ic_pub_suc, toast, 1000);
                            }
                        }
                    }

                    Log.d(TAG, "MSG_COMMENT_ADD_SUC content = " + commentContent);
                    // Only success reaches the change listener; a failure just shows its toast.
                    if (commentChangeListener != null) {
                        Log.d(TAG, " mListener.onCommentSendSuc content = " + commentContent);
                        commentChangeListener.onRetry();
                    } else {
                        Log.d(TAG, " mListener.onCommentSendSuc mListener = null " + commentContent);
                    }
                    break;
                case MSG_FAILURE:
                    String errorInfo = msg.getData().getString(KEY_REASON);
                    if (!silent) {
                        ToastUtil.createCenterToast(context, R.drawable.yf_ic_pub_failure, errorInfo, 1000);
                    }
                    break;
            }
        }
    }
}
