/*
 * Sends a topic-subscription request. The SubscribeParam is serialized into a POST body and sent
 * to the subscribe URL with the shared query parameters. The encrypted reply is decoded into a
 * SubscribeDataModel and passed to the caller's listener.
 */
package com.dravilix.topvideo.core.topic.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.topic.api.param.SubscribeParam;
import com.dravilix.topvideo.core.topic.model.SubscribeDataModel;

public class SubscribeApi {
    
    public static final int REQUEST_TYPE_SUBSCRIBE = 0x01;
    
    public static void subscribe(Context context,SubscribeParam param,HttpResponseListener listener) {
        // A null context or param makes the call do nothing, so the listener is never called in
        // that case.
        if(context != null && param != null) {
            byte[] params = ApiRequestHelper.toPostData(param);
            Request request = new Request(ApiConfig.SUBSCRIBE_TOPIC_URL);
            request.setTag(param.cid);
            request.setRequestType(REQUEST_TYPE_SUBSCRIBE);
            // The reply is decrypted with the key provider built from CryptConfig.secretKey1002
            // and read as a single SubscribeDataModel object.
            request.setParser(new EncryptJsonParser<SubscribeDataModel>(SubscribeDataModel.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            HttpConnectManager.getInstance(context).doPost(request, params);
        }
    }
}
