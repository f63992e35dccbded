/*
 * Requests the startup-advertising data. It builds a SpreadParam from the caller's ids and the
 * screen size and posts it as the request body. The encrypted JSON reply is parsed into a
 * SpreadResult that reaches the caller's listener, and nothing is cached or stored here.
 */
package com.dravilix.topvideo.core.spread.api;

import android.content.Context;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.spread.api.param.SpreadParam;
import com.dravilix.topvideo.core.spread.api.result.SpreadResult;

/**
 * 开机启动广告API
 * 
 */
public class SpreadApi {

    private static final int TIMEOUT_MS = 3000;

    public static void requestSpread(Context context, String uid, String user_id, OnRequestListener listener) {
        SpreadParam spreadParam = new SpreadParam();
        spreadParam.uid = uid;
        spreadParam.user_id = user_id;
        // Width and height are joined by "x", so a 1080 by 1920 screen sends "1080x1920".
        spreadParam.resolution = DisplayUtils.getScreenWidth(context) + "x" + DisplayUtils.getScreenHeight(context);
        byte[] uriParam = ApiRequestHelper.toPostData(spreadParam);
        Request request = new Request(ApiConfig.SPREAD_URL);
        // The reply is decrypted with the key from CryptConfig.secretKey1002 and read as a single
        // SpreadResult object, not a list.
        request.setParser(new EncryptJsonParser<SpreadResult>(SpreadResult.class, EncryptJsonParser.TargetType.OBJECT, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestListener(listener);
        request.setTimeout(TIMEOUT_MS);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, uriParam);
    }

}
