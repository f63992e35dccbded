/*
 * Loads one page of a user's messages. The device id, the user id (null turned into "") and the
 * page go into a UserMessageParam, which is encoded and posted. The encrypted reply is parsed into
 * one UserMessageResult for the listener, and the request carries type 1 with the page as its tag.
 */
package com.dravilix.topvideo.core.user.api;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.user.api.param.UserMessageParam;
import com.dravilix.topvideo.core.user.api.result.UserMessageResult;
import com.dravilix.topvideo.utils.DeviceUtils;

/**
 * 消息
 */
public class UserMessageApi {
    private static final String TAG = UserCollectApi.class.getSimpleName();

    /**
     * Type 1 is also used by the join-subject and play-history calls, so it is only unique among
     * this class's requests.
     */
    public static final int LOAD_MESSAGE_TYPE = 1;

    public static void loadMessages(Context context, String userId, int page, HttpResponseListener listener){
        // A missing context or listener logs a line and returns, so the listener is never called.
        if(context == null || listener == null) {
            Log.i(TAG, "context or listener is null !!!");
            return;
        }
        // The user id and page are written to the log on every call that passes the check.
        Log.i(TAG, "load message, userId:" + userId + ", page:" + page);
        UserMessageParam param = new UserMessageParam();
        // The device id goes into the field uid here, while the account id goes into user_id.
        param.uid = DeviceUtils.getUuid(context);
        param.user_id = userId == null ? "" : userId;
        param.page = page;
        byte[] postData = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.USER_MESSAGE_URL);
        request.setRequestType(LOAD_MESSAGE_TYPE);
        request.setTag(page);
        request.setParser(new EncryptJsonParser<UserMessageResult>(UserMessageResult.class,
                EncryptJsonParser.TargetType.OBJECT, false ,new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, postData);
    }
}
