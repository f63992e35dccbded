/*
 * Builds the burst HTTP requests and hands each one to HttpConnectManager. Every request gets a
 * URL from ApiConfig, an EncryptJsonParser bound to the expected result class with the
 * secretKey1002 provider, the caller's listener, the common URI params and a 30-second timeout.
 * The tag and request type let a shared listener tell responses apart: getTopics tags with the
 * page number, while getCount and getSources tag with their param and set TYPE_COUNT or
 * TYPE_SOURCE. The POST methods serialize their bodies with ApiRequestHelper.toPostData, and
 * getTopics is the only GET.
 */
package com.dravilix.topvideo.core.burst.api;

import android.content.Context;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.burst.api.param.BurstCountParam;
import com.dravilix.topvideo.core.burst.api.param.BurstSourceParam;
import com.dravilix.topvideo.core.burst.api.result.BurstCountData;
import com.dravilix.topvideo.core.burst.api.result.BurstData;
import com.dravilix.topvideo.core.burst.api.result.BurstTopicData;
import com.dravilix.topvideo.core.burst.model.BurstSourceModel;

import java.util.HashMap;
import java.util.Map;

public class BurstApi {
    
    /**
     * 30 * 1000 ms is 30 seconds, applied to every request built in this class.
     */
    private static final int TIMEOUT_MS = 30 * 1000;
    
    /**
     * Set through setRequestType and compared by listeners; for example, BurstSourceController
     * accepts only TYPE_SOURCE.
     */
    public static final int TYPE_GENERIC = 0;
    public static final int TYPE_COUNT = 1;
    public static final int TYPE_SOURCE = 2;
    
    /**
     * Posts a JSON map to any URL, parses the reply as one BurstData object and tags it with the
     * caller's tag. A null map or empty URL sends nothing, and the listener is never called.
     */
    public static void postRequest(final Context context, String url, HashMap<String, Object> jsonMap, Object tag, HttpResponseListener listener){
        if (jsonMap == null || StringUtils.isEmpty(url))
            return;
        Request request = new Request(url);
        request.setParser(new EncryptJsonParser<BurstData>(BurstData.class, EncryptJsonParser.TargetType.OBJECT, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(listener);
        request.setTag(tag);
        request.setTimeout(TIMEOUT_MS);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setRequestType(TYPE_GENERIC);
        byte[] postParams = ApiRequestHelper.toPostData(jsonMap);
        HttpConnectManager.getInstance(context).doPost(request, postParams);
    }
    
    public static void getTopics(final Context context, int page, int pageSize, HttpResponseListener listener) {
        Request request = new Request(ApiConfig.BURST_TOPIC_URL);
        // The object target parses a single BurstTopicData holding the page's list, its focus
        // items and total_rows.
        request.setParser(new EncryptJsonParser<BurstTopicData>(BurstTopicData.class, EncryptJsonParser.TargetType.OBJECT, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(listener);
        request.setTimeout(TIMEOUT_MS);
        // Page and page size are added to the map returned by getUriParam, so they go in the query
        // string with the shared params.
        Map<String, String> uriParams = ApiRequestHelper.getUriParam(context);
        uriParams.put("page", String.valueOf(page));
        uriParams.put("page_size", String.valueOf(pageSize));
        request.setUriParam(uriParams);
        // BurstTopicPresenter.onResponse casts this Integer tag back to choose between refresh and
        // load more. No request type is set, so the Request default applies.
        request.setTag(page);
        HttpConnectManager.getInstance(context).doGet(request);
    }
    
    public static void getCount(final Context context, BurstCountParam param, HttpResponseListener listener) {
        // A null param sends nothing, and the listener is never called.
        if (param == null)
            return;
        Request request = new Request(ApiConfig.BURST_COUNT_URL);
        request.setParser(new EncryptJsonParser<BurstCountData>(BurstCountData.class, EncryptJsonParser.TargetType.OBJECT, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(listener);
        request.setTag(param);
        request.setTimeout(TIMEOUT_MS);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setRequestType(TYPE_COUNT);
        byte[] postParams = ApiRequestHelper.toPostData(param);
        HttpConnectManager.getInstance(context).doPost(request, postParams);
    }
    
    public static void getSources(final Context context, BurstSourceParam param, HttpResponseListener listener) {
        if (param == null)
            return;
        Request request = new Request(ApiConfig.BURST_SOURCE_URL);
        // The LIST target delivers a list of BurstSourceModel, which BurstSourceController casts
        // to List.
        request.setParser(new EncryptJsonParser<BurstSourceModel>(BurstSourceModel.class, EncryptJsonParser.TargetType.LIST, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setOnRequestMoreListener(listener);
        request.setTag(param);
        request.setTimeout(TIMEOUT_MS);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setRequestType(TYPE_SOURCE);
        byte[] postParams = ApiRequestHelper.toPostData(param);
        HttpConnectManager.getInstance(context).doPost(request, postParams);
    }
}
