/*
 * Fetches the client strategy settings from the server on the background HTTP manager and hands
 * the outcome to the caller's listener, with the shared URI parameters attached to the request.
 */
package com.dravilix.topvideo.core.strategy.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.strategy.api.result.StrategyResult;

import java.util.HashMap;

public class StrategyApi {
    private static final String TAG = "StrategyApi";

    public static void fetchStrategy(Context context, HttpResponseListener onRequestListener) {
        Request request = new Request(ApiConfig.STRATEGY_URL);
        // The body is decrypted with the key from CryptConfig.secretKey1002 and mapped onto a
        // single StrategyResult object rather than a list, as the OBJECT target type selects.
        EncryptJsonParser<StrategyResult> crypParser = new EncryptJsonParser<StrategyResult>(StrategyResult.class,
                EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002));
        request.setParser(crypParser);

        request.setOnRequestMoreListener(onRequestListener);
        HashMap<String, String> param = ApiRequestHelper.getUriParam(context);
        request.setUriParam(param);
        HttpConnectManager.getBackgroundInstance(context).doGet(request);
    }
}
