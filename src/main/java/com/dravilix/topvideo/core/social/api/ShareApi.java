/*
 * Sends a share report to the share endpoint and delivers the reply to the caller's
 * OnRequestListener. The ShareParam becomes the POST body through ApiRequestHelper.toPostData, and
 * the common URI parameters are added. HttpConnectManager then sends the request, and
 * EncryptJsonParser with a CryptConfig key provider builds a ShareData from the response.
 */
package com.dravilix.topvideo.core.social.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.social.api.param.ShareParam;
import com.dravilix.topvideo.core.social.api.result.ShareData;

import java.util.Map;

public class ShareApi {

    public static final String TAG = "ShareApi";
    /**
     * Applied to each request through setTimeout, in milliseconds.
     */
    private static int TIMEOUT_MS = 3000;

    /**
     * If any argument is null nothing is sent and the listener is never called.
     */
    public static void sendShare(Context context, ShareParam shareParam, OnRequestListener listener) {
        if (context != null && listener != null && shareParam != null) {
            Request r = new Request(ApiConfig.URL_SHARE);
            /**
             * 处理分享
             */
            r.setParser(new EncryptJsonParser<ShareData>(ShareData.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            r.setOnRequestListener(listener);
            r.setTimeout(TIMEOUT_MS);
            Map<String, String> uriParam = ApiRequestHelper.getUriParam(context);
            r.setUriParam(uriParam);
            byte[] data = ApiRequestHelper.toPostData(shareParam);
            HttpConnectManager.getInstance(context).doPost(r, data);
        }
    }
}
