/*
 * Requests a user's collect list. A UserCollectParam is filled with the device id as uid and the
 * given user id, encoded by ApiRequestHelper and posted through the shared HttpConnectManager
 * instance. The reply is decrypted and parsed as a list of UserThemeMsgItem for the listener.
 */
package com.dravilix.topvideo.core.user.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.user.api.param.UserCollectParam;
import com.dravilix.topvideo.core.user.api.result.UserThemeMsgItem;
import com.dravilix.topvideo.utils.DeviceUtils;

public class UserCollectApi2 {
    public static void getCollectList(Context context, String userId, HttpResponseListener listener) {
        // A null context or listener drops the call, and no callback ever fires.
        if (context == null || listener == null) {
            return;
        }
        UserCollectParam param = new UserCollectParam();
        param.uid = DeviceUtils.getUuid(context);
        // A null userId is sent as ""; page keeps its default 0 and md stays null, since only
        // these two fields are set.
        param.user_id = userId == null ? "" : userId;

        byte[] postData = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.USER_THEME_MSG_URL);
        // TargetType.LIST makes the parser expect an array of items, where the other user calls
        // here expect a single object.
        request.setParser(
                new EncryptJsonParser<UserThemeMsgItem>(UserThemeMsgItem.class,
                        EncryptJsonParser.TargetType.LIST, false ,new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, postData);
    }
}
