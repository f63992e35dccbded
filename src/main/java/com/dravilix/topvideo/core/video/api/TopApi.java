/*
 * Builds and posts the two top-list requests, one for the list itself and one for a single series,
 * through the shared HttpConnectManager. Each method fills a Request with its URL, a parser that
 * turns the reply into TopData or TopSeriesData, the caller's listener, the param as tag, a
 * timeout and the common URI parameters. It then posts the param serialized by ApiRequestHelper.
 * The static sendFirst flag is process-wide state: setSendFirst changes it and every later
 * requestTop call reads it.
 */
package com.dravilix.topvideo.core.video.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.video.api.param.TopParam;
import com.dravilix.topvideo.core.video.api.param.TopSeriesParam;
import com.dravilix.topvideo.core.video.model.TopData;
import com.dravilix.topvideo.core.video.model.TopSeriesData;

public class TopApi {
	private static final String TAG = "TopApi";
	/**
	 * In milliseconds, so each request gets 30 seconds.
	 */
	private static final int TIMEOUT_MS = 30000;
	private static boolean sendFirst = false;
	
	public static void setSendFirst(boolean requred) {
	    TopApi.sendFirst = requred;
	}
	
	public static void requestTop(Context context, TopParam param, HttpResponseListener listener) {
        // A null param sends nothing, and the listener is never called.
        if(param != null) {
			// Overwrites whatever the caller put in first: 1 while sendFirst is true, 0 otherwise.
			param.first = sendFirst ? 1 : 0;
            Request request = new Request(ApiConfig.TOP_URL);
            request.setParser(new EncryptJsonParser<>(TopData.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            request.setTag(param);
            request.setTimeout(TIMEOUT_MS);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            byte[] data = ApiRequestHelper.toPostData(param);
            HttpConnectManager.getInstance(context).doPost(request, data);
        }
	}

    public static void requestTopSeries(Context context, TopSeriesParam param, HttpResponseListener listener) {
        // No first flag is set here, so the series param is posted exactly as the caller filled
        // it.
        if(param != null) {
            Request request = new Request(ApiConfig.TOP_SERIES_URL);
            request.setParser(new EncryptJsonParser<>(TopSeriesData.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            request.setTag(param);
            request.setTimeout(TIMEOUT_MS);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            byte[] data = ApiRequestHelper.toPostData(param);
            HttpConnectManager.getInstance(context).doPost(request, data);
        }
    }
}
