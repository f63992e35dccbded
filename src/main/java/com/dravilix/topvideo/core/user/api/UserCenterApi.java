/*
 * Posts a user-center info query for the given uid and user_id, then hands the decrypted reply,
 * parsed as one UserCenterData object, to the caller's OnRequestListener.
 */
package com.dravilix.topvideo.core.user.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.user.api.param.UserCenterInfoParam;
import com.dravilix.topvideo.core.user.model.UserCenterData;

public class UserCenterApi {

    /**
     * Unlike the other user APIs, this method checks no argument. It registers a plain
     * OnRequestListener through setOnRequestListener and sets neither a request type nor a tag.
     */
    public static void getUserCenterInfo(Context context, String uid, String user_id, OnRequestListener listener) {
        UserCenterInfoParam param = new UserCenterInfoParam();
        param.uid = uid;
        param.user_id = user_id;
        byte[] data = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.URL_USER_CENTER_INFO);
        // The reply is decrypted with a key built from CryptConfig.secretKey1002 and mapped to a
        // single object (TargetType.OBJECT).
        request.setParser(new EncryptJsonParser<UserCenterData>(UserCenterData.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, data);
    }
}
