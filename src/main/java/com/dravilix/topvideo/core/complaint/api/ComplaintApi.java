/*
 * Builds complaint requests for videos, comments and replies. The three public methods differ only
 * in the type code, 0, 1 or 2, and in the extra id they pass. All of them lead to postComplaint,
 * which fills a ComplaintParam, attaches the callback and a BaseResult parser, and posts to
 * ApiConfig.URL_COMPLAINT.
 */
package com.dravilix.topvideo.core.complaint.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;
import com.dravilix.topvideo.core.complaint.api.param.ComplaintParam;

/*
 * 举报
 */
public class ComplaintApi {
	public static final int TYPE_VIDEO = 0;
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_REPLY = 2;

	public static void reportVideo(Context context, String reason, String content, 
			String deviceId, String userId, String mediaId, HttpResponseListener callback){
		// A video complaint sends no extra id, so cmid is null.
		postComplaint(context, TYPE_VIDEO, reason, content, deviceId, userId, mediaId, null, callback);
	}
	
	public static void reportComment(Context context, String reason, String content, 
			String deviceId, String userId, String mediaId, String commentId, HttpResponseListener callback){
		postComplaint(context, TYPE_COMMENT, reason, content, deviceId, userId, mediaId, commentId, callback);
	}

	public static void reportReply(Context context, String reason, String content,
								   String deviceId, String userId, String mediaId, String replyId, HttpResponseListener callback){
		postComplaint(context, TYPE_REPLY, reason, content, deviceId, userId, mediaId, replyId, callback);
	}
	
	private static void postComplaint(Context context, int type, String reason, String content, 
			String deviceId, String userId, String mediaId, String commentId, HttpResponseListener callback){
		
		ComplaintParam param = new ComplaintParam();
		param.reason = reason;
		param.content = content;
		// The device id goes into uid and the user id into user_id.
		param.uid = deviceId;
		param.user_id = userId;
		param.md = mediaId;
		param.type = type;
		// Holds a comment id or a reply id depending on type, and is null for type 0.
		param.cmid = commentId;
		
		Request request = new Request(ApiConfig.URL_COMPLAINT);
		request.setOnRequestMoreListener(callback);
		// Parses into BaseResult, the type that ComplaintController's callback casts the response
		// object to.
		request.setParser(new BaseResultParser(BaseResult.class));
		request.setUriParam(ApiRequestHelper.getUriParam(context));
		byte[] postData = ApiRequestHelper.toPostData(param);
		// Posts with ApiRequestHelper's encoding of the param as the body and getUriParam's values
		// on the URI.
		HttpConnectManager.getInstance(context).doPost(request, postData);
	}
}
