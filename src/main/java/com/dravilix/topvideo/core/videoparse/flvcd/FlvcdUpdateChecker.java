/*
 * Requests update information for the parser package. checkUpdate builds a GET to
 * ApiConfig.FLVCD_UPDATE_URL with the common URI parameters and an EncryptJsonParser. That parser
 * decrypts the body with CryptConfig.secretKey1002 and maps it to one FlvcdUpdateData object. The
 * listener and parser are attached before HttpConnectManager.doGet, which sends the request.
 */
package com.dravilix.topvideo.core.videoparse.flvcd;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;

public class FlvcdUpdateChecker {

    public static void checkUpdate(Context context, OnRequestListener listener) {
        Request request = new Request(ApiConfig.FLVCD_UPDATE_URL);
        request.setOnRequestListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        EncryptKeyProvider provider = new EncryptKeyProvider(CryptConfig.secretKey1002);
        EncryptJsonParser<FlvcdUpdateData> parser = new EncryptJsonParser<FlvcdUpdateData>(FlvcdUpdateData.class, EncryptJsonParser.TargetType.OBJECT, false, provider);
        request.setParser(parser);
        HttpConnectManager.getInstance(context).doGet(request);
    }
}
