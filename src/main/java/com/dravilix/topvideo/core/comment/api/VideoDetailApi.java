/*
 * Requests one video's detail. VideoDetailRequestParam is serialised to JSON, encrypted with
 * CryptConfig.secretKey1002 and posted to ApiConfig.URL_VIDEO_DETAIL. The encrypted reply is then
 * parsed into a VideoDetailInfo with the same key before it reaches the listener.
 */
package com.dravilix.topvideo.core.comment.api;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.comment.api.param.VideoDetailRequestParam;
import com.dravilix.topvideo.core.comment.model.VideoDetailInfo;

public class VideoDetailApi {
	public static final String LOG_TAG = "VideoDetailApi";

	public static void getVideoDetail(Context context, String md, String user_id, String uid, OnRequestListener listener) {
	    VideoDetailRequestParam param = new VideoDetailRequestParam();
	    param.md = md;
	    param.uid = uid;
	    // A null or empty user id becomes an empty string, so param.user_id is never null.
	    param.user_id = StringUtils.isEmpty(user_id) ? "" : user_id;
	    
	    String requestParamStr = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
            Log.d(LOG_TAG, "getVideoDetail request param=" + requestParamStr);
            // The POST body is these encrypted bytes, not the JSON text that was logged.
            byte[] enCodeDatas = EncryptUtils.encryptBytes(requestParamStr, CryptConfig.secretKey1002);
	
            Request request = new Request(ApiConfig.URL_VIDEO_DETAIL);
            request.setOnRequestListener(listener);
            request.setParser(new EncryptJsonParser<>(VideoDetailInfo.class, EncryptJsonParser.TargetType.OBJECT, false,
                    new EncryptKeyProvider(CryptConfig.secretKey1002)));
            // The same ApiRequestHelper URI parameters are set as in each CommentApi request.
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            HttpConnectManager.getInstance(context).doPost(request, enCodeDatas);
	}

}
