package com.dravilix.topvideo.core.comment;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.json.encrypt.BaseFullDataResult;
import com.dravilix.topvideo.core.comment.api.CommentApi;
import com.dravilix.topvideo.core.comment.api.result.AddCommentResult;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.ui.comment.VideoInfo;

import java.util.Map;

/**
 * <b>Description</b>: 负责评论输入框管理的简单控制器，负责向服务器提交评论
 * <p>同时负责评论敏感词的检测</p>
 * <p>评论分为两种，主评论，和回复</p>
 */
public class CommentInputController implements HttpResponseListener {
    private static String TAG = "CommentInputController";
    private Context context; //上下文
    private CommentInputCallback callback; //提交评论回调

    /**
     * Starts loading the illegal word list once per app, so it can be ready before the first send.
     */
    public CommentInputController(Context context) {
        this.context = context;
        if(!CommentIllegalWordStore.getInstance(context.getApplicationContext()).isLoaded()) {
            CommentIllegalWordStore.getInstance(context.getApplicationContext()).startLoad();
        }
    }

    /**
     * Set the callback listener
     *
     * @param callback the {@link CommentInputCallback}
     */
    public void setCallback(CommentInputCallback callback) {
        this.callback = callback;
    }

    public void release() {
        callback = null;
        context = null;
    }
    
    /**
     * Send the content as a replay.
     *
     * @param videoInfo the video info
     * @param content the content
     * @param reply the reply to which you want to collect a comment
     */
    public void sendComment(final VideoInfo videoInfo, final String content, final Comment.CommentReply reply) {

        // The word check and the request run off the calling thread. The callback may therefore be
        // invoked on this worker thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (CommentIllegalWordStore.getInstance(context.getApplicationContext()).containsIllegalWord(content)) {
                    Log.d(TAG, "content has illegal word!");
                    if (callback != null) {
                        callback.onCommentSendFailure(videoInfo.getMd(), context.getString(R.string.yf_comment_illegal_content));
                    }
                } else {
                	// Logged-in users post with their profile; everyone else goes through
                	// replyComment. The reply may be null for both.
                	if(LoginManager.getInstance(context).isLoggedIn()) {
                		UserInfo2 userInfo = LoginManager.getInstance(context).getUserInfo();
                		CommentApi.addComment(context, videoInfo.getMd(), userInfo.getUserId(), userInfo.getNickName(), userInfo.getAvatar(), content, reply, videoInfo, CommentInputController.this);
                	} else {
                		CommentApi.replyComment(context, videoInfo.getMd(), content, reply, videoInfo, CommentInputController.this);
                	}
                }
            }
        }).start();
    }

    /**
     * Send the content as a comment.
     *
     * @param videoInfo the video info
     * @param content the content
     */
    public void sendComment(final VideoInfo videoInfo, final String content) {
        sendComment(videoInfo, content, null);
    }

    @Override
    public void onResponse(String url, int method, Object data, int reqid, Request request, Map<String, String> map) {
        // The video, content and reply come back as tags on the request that sendComment set up.
        VideoInfo videoInfo = (VideoInfo) request.getTag("video_info");
        String commentContent = (String) request.getTag("comment_content");
        Comment.CommentReply reply = (Comment.CommentReply) request.getTag("comment_reply");
    	// Method 1 with data counts as a server reply; any other response is reported as a network
    	// failure. Data that is not a BaseFullDataResult produces no callback, so that task stays
    	// pending.
    	if (1 == method && null != data && callback != null) {
    	    if (data instanceof BaseFullDataResult) {
    	    	BaseFullDataResult result = (BaseFullDataResult)data;
    	    	if(result.ok) {
    	    		AddCommentResult addResult = (AddCommentResult)result.getData();
    	        	if(null != addResult) {
    					Log.d(TAG, "sendComment result{"+addResult.md + "," + addResult._id+"}");
    					callback.onCommentSendSuccess(videoInfo, addResult._id, commentContent, reply, addResult.toast_type, addResult.toast);
    	        	} else {
    	        		callback.onCommentSendFailure(videoInfo.getMd(), result.reason);
    	        	}
    	    	} else {
    	    		callback.onCommentSendFailure(videoInfo.getMd(), result.reason);
    	    	}
    	    }
    	} else {
    		Log.d(TAG, "Comment input response error "+method);
    		if (callback != null) {
    			 String reason = null;
    			 // Tells a server error with a network connection apart from having no network. In
    			 // debug builds the response code is appended to the message.
    			 if(NetworkUtils.isNetworkAvailable(context)) {
	                 reason = context.getString(R.string.yf_comment_input_net_error);
                     if (CryptConfig.DEBUG_ENABLED) {
                         reason += "response code=";
                         reason += method;
                     }
                 } else {
	                 reason = context.getString(R.string.yf_comment_input_without_net);
                 }
    			 callback.onCommentSendFailure(videoInfo.getMd(), reason);
    		}
    	}
    }

    /**
     * <b>Description</b>: 评论提交回调类
     */
    public interface CommentInputCallback {
        /**
         * Do when comment successfully sent to server
         *
         * @param videoInfo the video info
         * @param commentId the comment id
         * @param content the content
         * @param reply the reply
         * @param toastType the toast type; <tt>1</tt> shows the toast with the baobaobi icon,
         *                  other values show it with the default icon.
         * @param toast the toast text, if it is empty, just show the default toast.
         */
        public void onCommentSendSuccess(VideoInfo videoInfo, String commentId, String content, Comment.CommentReply reply, int toastType, String toast);

        /**
         * Do when comment failed to sent to server.
         *
         * @param md the md
         * @param reason the reason
         */
        public void onCommentSendFailure(String md, String reason);

    }
}
