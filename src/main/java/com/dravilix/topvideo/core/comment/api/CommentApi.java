/*
 * Builds the comment requests. Each one turns a parameter object into JSON and, where there is a
 * body, encrypts it with CryptConfig.secretKey1002. It then sends the request through
 * HttpConnectManager with an EncryptJsonParser using the same key to turn the reply into a result
 * object. getVideoCommentList and getIllegalWordInfo report through an OnRequestListener, while
 * addComment and replyComment use an HttpResponseListener and attach the video, text and
 * replied-to comment to the request as tags.
 */
package com.dravilix.topvideo.core.comment.api;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.comment.api.param.AddCommentParam;
import com.dravilix.topvideo.core.comment.api.param.GetCommentParam;
import com.dravilix.topvideo.core.comment.api.result.AddCommentResult;
import com.dravilix.topvideo.core.comment.api.result.IllegalWordInfoResult;
import com.dravilix.topvideo.core.comment.api.result.VideoCommentListResult;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.ui.comment.VideoInfo;
import com.dravilix.topvideo.utils.DeviceUtils;

public class CommentApi {

    private static final String LOG_TAG = "CommentApi";
    public static final int TYPE_ADD_VIDEO_INFO = 1;
    public static final int TYPE_ADD_REPLY = 2;
    public static final String TAG_VIDEO_INFO = "video_info";
    public static final String TAG_COMMENT_CONTENT = "comment_content";
    public static final String TAG_COMMENT_REPLY = "comment_reply";

    /**
     * Posts md, _id, uid and user_id; requestId is stored as the request type.
     */
    public static void getVideoCommentList(Context context, String md, String _id, String uid, String user_id,
            int requestId, OnRequestListener listener) {
        GetCommentParam param = new GetCommentParam();
        param.md = md;
        param._id = _id;
        param.uid = uid;
        // A null or empty user id is sent as an empty string.
        param.user_id = StringUtils.isEmpty(user_id) ? "" : user_id;
        
        String requestParamStr = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
        Log.d(LOG_TAG, "getVideoCommentList request param=" + requestParamStr);
        // The body is the encrypted JSON bytes, not the plain JSON that was logged; the parser set
        // below decrypts the reply with the same key.
        byte[] enCodeDatas = EncryptUtils.encryptBytes(requestParamStr, CryptConfig.secretKey1002);
        
        Request request = new Request(ApiConfig.URL_COMMENT_LIST);
        request.setOnRequestListener(listener);
        request.setRequestType(requestId);
        request.setParser(new EncryptJsonParser<>(VideoCommentListResult.class, EncryptJsonParser.TargetType.OBJECT, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        
        HttpConnectManager.getInstance(context).doPost(request, enCodeDatas);
    }
    
    /**
     * A GET with no body and no request type; the reply is parsed into IllegalWordInfoResult,
     * whose ver and dl CommentIllegalWordStore reads.
     */
    public static void getIllegalWordInfo(Context context, OnRequestListener listener) {
        Request request = new Request(ApiConfig.URL_ILLEGAL_WORD);
        request.setOnRequestListener(listener);
        request.setParser(new EncryptJsonParser<>(IllegalWordInfoResult.class, EncryptJsonParser.TargetType.OBJECT, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doGet(request);
    }

    /**
     * Passes null user id, name and photo, so the only identity addComment adds is the device
     * uuid.
     */
    public static void replyComment(Context context, String md, String content, Comment.CommentReply reply, VideoInfo videoInfo, HttpResponseListener listener) {
        addComment(context, md, null, null, null, content, reply, videoInfo, listener);
    }
    
    /**
     * Unlike the list request, user_id is passed as given, null included; reply_pid, reply_uid and
     * reply_userid stay unset when reply is null.
     */
    public static void addComment(Context context, String md, String user_id, String user_name, String user_photo, String content, Comment.CommentReply reply, VideoInfo videoInfo, HttpResponseListener listener) {
        AddCommentParam param = new AddCommentParam();
        param.md = md;
        param.uid = DeviceUtils.getUuid(context);
        param.user_id = user_id;
        param.user_name = user_name;
        param.user_photo = user_photo;
        param.content = content;
        if (reply != null) {
            param.reply_pid = reply._id;
            param.reply_uid = reply.uid;
            param.reply_userid = reply.user_id;
        }
        
        String requestParamStr = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
        Log.d(LOG_TAG, "addComment param=" + requestParamStr);
        byte[] enCodeDatas = EncryptUtils.encryptBytes(requestParamStr, CryptConfig.secretKey1002);
        
        Request request = new Request(ApiConfig.URL_ADD_COMMENT);
        // Uses setOnRequestMoreListener because the listener here is an HttpResponseListener
        // rather than an OnRequestListener.
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setParser(new EncryptJsonParser<>(AddCommentResult.class, EncryptJsonParser.TargetType.OBJECT, true,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        // These tags keep the video, the text sent and, for replies, the replied-to comment on the
        // Request object under the public TAG_ keys.
        request.setTag(TAG_VIDEO_INFO, videoInfo);
        request.setTag(TAG_COMMENT_CONTENT, param.content);
        if (reply != null) {
            request.setTag(TAG_COMMENT_REPLY, reply);
        }
        HttpConnectManager.getInstance(context).doPost(request, enCodeDatas);
    }

}
