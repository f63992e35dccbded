/*
 * Sends the app update check. The channel, version code and two user ids are packed into an
 * UpdateParam and turned into a POST body by ApiRequestHelper, then posted through
 * HttpConnectManager. The reply is decoded by an EncryptJsonParser keyed with secretKey1002 into a
 * TopvUpdateData, which reaches the caller through the given listener.
 */
package com.dravilix.topvideo.core.update.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.update.model.TopvUpdateData;

public class UpdateNetApi {
	private static final String TAG = "UpdateNetApi";
	
	public static void checkUpdate(Context context, int ver, String channel, String uid, String user_id, OnRequestListener listener) {
		Request request = new Request(ApiConfig.CHECK_UPDATE_URL);
        // The constructor takes channel, ver, user_id, uid in that order, unlike this method's
        // parameters, so keep the mapping right when editing either signature.
        UpdateParam updateParam = new UpdateParam(channel, ver, user_id, uid);
        byte[] param = ApiRequestHelper.toPostData(updateParam);
        
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setOnRequestListener(listener);
        request.setParser(new EncryptJsonParser<TopvUpdateData>(TopvUpdateData.class,
        		EncryptJsonParser.TargetType.OBJECT, false, 
        		new EncryptKeyProvider(CryptConfig.secretKey1002)));

        HttpConnectManager.getInstance(context).doPost(request, param);
	}
}
