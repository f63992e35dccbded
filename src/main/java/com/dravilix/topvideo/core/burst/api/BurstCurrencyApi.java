/*
 * Sends the burst currency calls. Add and spend post their param objects and expect a ToastModel,
 * while query posts a uid/user_id map and expects a BurstCurrencyQueryResult. Each of the three
 * calls gets its own request type, plus the common URI params, the caller's listener and an
 * EncryptJsonParser with the secretKey1002 provider. Unlike BurstApi, these requests set no tag or
 * timeout, and they pass true as the parser's boolean argument where BurstApi passes false.
 */
package com.dravilix.topvideo.core.burst.api;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.burst.api.param.BurstAddCurrencyParam;
import com.dravilix.topvideo.core.burst.api.param.BurstSpendCurrencyParam;
import com.dravilix.topvideo.core.burst.api.result.BurstCurrencyQueryResult;
import com.dravilix.topvideo.core.burst.model.ToastModel;

import java.util.HashMap;
import java.util.Map;

public class BurstCurrencyApi {
    /**
     * The values 1 and 2 are also BurstApi's TYPE_COUNT and TYPE_SOURCE, so these types are
     * distinct only among the calls in this class.
     */
    public static final int TYPE_ADD_CURRENCY = 1;
    public static final int TYPE_SPEND_CURRENCY = 2;
    public static final int TYPE_QUERY_CURRENCY = 3;

    /**
     * A null param sends nothing, and the listener is never called.
     */
    public static void addCurrency(final Context ctx, final BurstAddCurrencyParam param, final HttpResponseListener listener){
        if(param == null){
            return;
        }
        final Request request = new Request(ApiConfig.BURST_ADD_CURRENCY_URL);
        request.setRequestType(TYPE_ADD_CURRENCY);
        request.setOnRequestMoreListener(listener);
        // The reply is parsed as a single ToastModel.
        request.setParser(new EncryptJsonParser<ToastModel>(ToastModel.class, EncryptJsonParser.TargetType.OBJECT, true,new EncryptKeyProvider(CryptConfig.secretKey1002)));
        Map<String, String> uriParam = ApiRequestHelper.getUriParam(ctx);
        request.setUriParam(uriParam);
        final HttpConnectManager httpConnect = HttpConnectManager.getInstance(ctx);
        final byte[] postData = ApiRequestHelper.toPostData(param);
        httpConnect.doPost(request, postData);
    }

    /**
     * Built like addCurrency except for the URL, the request type and the param class.
     */
    public static void spendCurrency(final Context ctx, final BurstSpendCurrencyParam param, final HttpResponseListener listener){
        if(param == null){
            return;
        }
        final Request request = new Request(ApiConfig.BURST_SPEND_CURRENCY_URL);
        request.setRequestType(TYPE_SPEND_CURRENCY);
        request.setOnRequestMoreListener(listener);
        request.setParser(new EncryptJsonParser<ToastModel>(ToastModel.class, EncryptJsonParser.TargetType.OBJECT, true, new EncryptKeyProvider(CryptConfig.secretKey1002)));
        Map<String, String> uriParam = ApiRequestHelper.getUriParam(ctx);
        request.setUriParam(uriParam);
        final HttpConnectManager httpConnect = HttpConnectManager.getInstance(ctx);
        final byte[] postData = ApiRequestHelper.toPostData(param);
        httpConnect.doPost(request, postData);
    }

    /**
     * Returns only when both ids are empty. When just one is present, the other is still put into
     * the map as given, which may be null or empty.
     */
    public static void queryCurrency(final Context ctx,String uid,String user_id,final HttpResponseListener listener){
        if(TextUtils.isEmpty(uid)&&TextUtils.isEmpty(user_id)){
            return;
        }
        // The body is a plain map of the two ids instead of a param object, serialized by the same
        // toPostData.
        Map<String,String> param = new HashMap<String,String>();
        param.put("uid",uid);
        param.put("user_id",user_id);
        final Request request = new Request(ApiConfig.BURST_QUERY_CURRENCY_URL);
        request.setRequestType(TYPE_QUERY_CURRENCY);
        request.setOnRequestMoreListener(listener);
        // The reply is parsed as a single BurstCurrencyQueryResult.
        request.setParser(new EncryptJsonParser<BurstCurrencyQueryResult>(BurstCurrencyQueryResult.class, EncryptJsonParser.TargetType.OBJECT, true,new EncryptKeyProvider(CryptConfig.secretKey1002)));
        Map<String, String> uriParam = ApiRequestHelper.getUriParam(ctx);
        request.setUriParam(uriParam);
        final HttpConnectManager httpConnect = HttpConnectManager.getInstance(ctx);
        final byte[] postData = ApiRequestHelper.toPostData(param);
        httpConnect.doPost(request, postData);
    }
}
