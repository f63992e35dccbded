/*
 * Sends the interest requests: fetching interest data for a device uuid and submitting a new
 * interest order. Unlike CategoryApi, the body is the parameter object serialized to JSON and then
 * encrypted with secretKey1002 through EncryptUtils. The same key decrypts the response. Both
 * requests carry an 8000 ms timeout and the query parameters from ApiRequestHelper.
 */
package com.dravilix.topvideo.core.category.api;

import android.content.Context;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.category.api.param.GetInterestParam;
import com.dravilix.topvideo.core.category.api.param.SortCategoryParam;
import com.dravilix.topvideo.core.category.api.result.ListResult;
import com.dravilix.topvideo.core.category.model.Category;

import java.util.List;

public class InterestApi {
    private static final String LOG_TAG = "InterestApi";
    /**
     * Both requests use this same type, so a listener shared between them cannot tell them apart
     * by type. InterestController gives each request its own listener instead.
     */
    private static final int TYPE_INTEREST = 0x1;
    private static final int TIMEOUT_MS = 8 * 1000;

    public static void fetchInterests(Context context, String uid, OnRequestListener listener) {
        GetInterestParam param = new GetInterestParam();
        param.uid = uid;
        String jsonParam = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
        byte[] postData = EncryptUtils.encryptBytes(jsonParam, CryptConfig.secretKey1002);
        Request request = new Request(ApiConfig.INTEREST_URL);
        request.setOnRequestListener(listener);
        request.setRequestType(TYPE_INTEREST);
        request.setTimeout(TIMEOUT_MS);
        // The fetch response is parsed as a single ListResult object, not a list.
        request.setParser(new EncryptJsonParser<ListResult>(ListResult.class, EncryptJsonParser.TargetType.OBJECT, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, postData);
    }

    /**
     * iids are sent in the given order, for example [3, 1, 2]; the reply is parsed as a list of
     * Category.
     */
    public static void sortInterests(Context context, String uid, List<Integer> iids,
            OnRequestListener listener) {
        SortCategoryParam param = new SortCategoryParam();
        param.uid = uid;
        param.iids = iids;
        Log.d(LOG_TAG, "param.uid=" + param.uid);
        Log.d(LOG_TAG, "iids=" + iids);
        String jsonParam = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
        Log.d(LOG_TAG, "jsonParam=" + jsonParam);
        byte[] postData = EncryptUtils.encryptBytes(jsonParam, CryptConfig.secretKey1002);
        Log.d(LOG_TAG, "postData=" + postData.toString());

        Request request = new Request(ApiConfig.SORT_INTEREST_URL);
        request.setOnRequestListener(listener);
        request.setRequestType(TYPE_INTEREST);
        request.setParser(new EncryptJsonParser<Category>(Category.class, EncryptJsonParser.TargetType.LIST, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002)));
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setTimeout(TIMEOUT_MS);
        HttpConnectManager.getInstance(context).doPost(request, postData);
    }

}
