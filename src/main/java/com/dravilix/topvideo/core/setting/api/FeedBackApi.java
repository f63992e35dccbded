/*
 * Sends a user's feedback to the server: the values are wrapped in a FeedBackParam, serialized to
 * JSON, encrypted, and posted asynchronously, with the reply parsed into a BaseResult and handed
 * to the caller's listener.
 */
package com.dravilix.topvideo.core.setting.api;

import android.content.Context;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;
import com.dravilix.topvideo.core.setting.api.param.FeedBackParam;

public class FeedBackApi {
	private static final String TAG = "FeedBackApi";
	
	public static void addComment(Context context, String token, String uid, String content, String contact, HttpResponseListener listener) {
		Request request = new Request(ApiConfig.FEEDBACK_URL);
		// The token argument goes into the param's uid field and uid goes into user_id, following
		// the constructor's parameter order.
		FeedBackParam param = new FeedBackParam(token, uid, content, contact);
		String paramForPost = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
		Log.d(TAG, "addComment param=" + paramForPost);
		// The encrypted bytes, not the JSON text, become the POST body; the key comes from
		// CryptConfig.
		byte[] body = EncryptUtils.encryptBytes(paramForPost, CryptConfig.secretKey1002);
		request.setOnRequestMoreListener(listener);
		request.setParser(new BaseResultParser(BaseResult.class));
		request.setUriParam(ApiRequestHelper.getUriParam(context));
		HttpConnectManager.getInstance(context).doPost(request, body);
	}
}
