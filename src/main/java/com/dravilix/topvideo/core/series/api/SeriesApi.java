/*
 * Builds and sends the POST request behind a series fetch. The body is the serialized SeriesParam,
 * and the URI carries ApiRequestHelper's common parameters. An EncryptJsonParser decodes the
 * response into a single SeriesModel, using a key provider built from CryptConfig, and the
 * caller's listener receives the parsed result. A null param sends nothing, so the listener is
 * never called.
 */
package com.dravilix.topvideo.core.series.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.series.model.SeriesModel;
import com.dravilix.topvideo.core.series.model.SeriesParam;

public class SeriesApi {

    private static final int TIMEOUT = 30 * 1000;

    public static void fetchSeries(Context context, SeriesParam param, HttpResponseListener listener) {
        if (param != null) {
            Request request = new Request(ApiConfig.SERIES_URL);
            request.setParser(new EncryptJsonParser<SeriesModel>(SeriesModel.class, EncryptJsonParser.TargetType.OBJECT,
                    false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            request.setTag(param);
            request.setTimeout(TIMEOUT);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            final byte[] data = ApiRequestHelper.toPostData(param);
            HttpConnectManager.getInstance(context).doPost(request, data);
        }
    }

}
