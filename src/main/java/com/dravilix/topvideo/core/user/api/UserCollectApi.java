/*
 * Sends the three collection operations (add, list and delete) as POST requests to their own URLs.
 * Each method rejects a null context or listener with a log line and fills a UserCollectParam with
 * the device uuid and a user_id that defaults to an empty string. It serializes that param with
 * ApiRequestHelper.toPostData and posts it through HttpConnectManager. The request type constants
 * and the tag on each request let one HttpResponseListener match a reply to the call that made it.
 * Add and delete parse a plain BaseResult, while the list call decrypts its reply into a
 * UserCollectResult.
 */
package com.dravilix.topvideo.core.user.api;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.user.api.param.UserCollectParam;
import com.dravilix.topvideo.core.user.api.result.UserCollectResult;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Map;

public class UserCollectApi {
    private static final String TAG = UserCollectApi.class.getSimpleName();
    /**
     * Request types stamped on each request, so a listener shared by the three calls can tell
     * which operation a reply belongs to.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_DELETE = 3;

    /**
     * mds is both the request body and the request tag, so the listener gets back the exact list
     * it asked to add.
     */
    public static void addCollect(Context context, ArrayList<String> mds, String user_id, HttpResponseListener listener) {
        if (context == null || listener == null) {
            Log.i(TAG, "context or listener is null !!!");
            return;
        }
        UserCollectParam param = new UserCollectParam();
        param.md = mds;
        param.uid = DeviceUtils.getUuid(context);
        param.user_id = user_id == null ? "" : user_id;
        byte[] data = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.URL_COLLECT_ADD);
        request.setRequestType(TYPE_ADD);
        request.setTag(mds);
        BaseResultParser parser = new BaseResultParser(BaseResult.class);
        request.setParser(parser);
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, data);
    }

    /**
     * page goes into the body and, boxed, into the request tag. Each entry of params is attached
     * as an extra keyed tag, and a null params map adds none.
     */
    public static void getCollectList(Context context, String user_id, int page, HttpResponseListener listener, Map<String, Object> params) {
        if (context == null || listener == null) {
            Log.i(TAG, "context or listener is null !!!");
            return;
        }
        UserCollectParam param = new UserCollectParam();
        param.uid = DeviceUtils.getUuid(context);
        param.user_id = user_id == null ? "" : user_id;
        param.page = page;
        byte[] data = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.URL_COLLECT_LIST);
        request.setRequestType(TYPE_LIST);
        request.setTag(Integer.valueOf(page));
        if (params != null) {
            for (String key : params.keySet()) {
                request.setTag(key, params.get(key));
            }
        }
        // Only the list reply is decrypted here, with the CryptConfig.secretKey1002 key, into one
        // UserCollectResult object.
        EncryptJsonParser<UserCollectResult> parser = new EncryptJsonParser<UserCollectResult>(UserCollectResult.class,
                EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002));
        request.setParser(parser);
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, data);
    }

    /**
     * Mirrors addCollect except for the URL and TYPE_DELETE, so the listener can read the removed
     * ids back from the tag.
     */
    public static void deleteCollect(Context context, ArrayList<String> mds, String user_id, HttpResponseListener listener) {
        if (context == null || listener == null) {
            Log.i(TAG, "context or listener is null !!!");
            return;
        }
        UserCollectParam param = new UserCollectParam();
        param.md = mds;
        param.uid = DeviceUtils.getUuid(context);
        param.user_id = user_id == null ? "" : user_id;
        byte[] data = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.URL_COLLECT_DELETE);
        request.setRequestType(TYPE_DELETE);
        request.setTag(mds);
        BaseResultParser parser = new BaseResultParser(BaseResult.class);
        request.setParser(parser);
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, data);
    }
}
