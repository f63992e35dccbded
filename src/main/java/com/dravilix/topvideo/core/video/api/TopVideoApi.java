/*
 * Asks the server for a number of auto-task items for this device and parses the reply into
 * TopVideoData. Both methods build an AutoTaskParam from the count and the UUID from DeviceUtils.
 * They attach an EncryptJsonParser keyed by CryptConfig.secretKey1002 and the caller's listener,
 * then post to the same AUTO_TASK_URL. They differ only in the URI parameters: the wranking
 * variant passes false as the last getUriParam flag and adds mode=wranking. Neither method sets a
 * tag or a timeout on the Request.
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
import com.dravilix.topvideo.core.video.api.param.AutoTaskParam;
import com.dravilix.topvideo.core.video.api.result.TopVideoData;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.Map;

/**
 * 视频信息相关的服务器接口类
 */
public class TopVideoApi {
    private static final String TAG = "TopVideoApi";
    private static final String MODE_KEY = "mode";
    private static final String WRANKING_MODE = "wranking";

    /**
     * 获取自动任务列表
     */
    public static void requestAutoTask(Context context, HttpResponseListener listener, int requestCount) {
        // A count of zero or less sends nothing, and the listener is never called.
        if(requestCount > 0) {
            AutoTaskParam param = new AutoTaskParam();
            param.cnt = requestCount;
            param.uid = DeviceUtils.getUuid(context);
            Request request = new Request(ApiConfig.AUTO_TASK_URL);
            request.setParser(new EncryptJsonParser<>(TopVideoData.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            // The last flag is true here; requestWrankingTask passes false.
            request.setUriParam(ApiRequestHelper.getUriParam(context, false, true));
            byte[] data = ApiRequestHelper.toPostData(param);
            HttpConnectManager.getInstance(context).doPost(request, data);
        }
    }

    /**
     * 以wranking模式请求任务列表
     */
    public static void requestWrankingTask(Context context, HttpResponseListener listener, int requestCount) {
        if(requestCount > 0) {
            AutoTaskParam param = new AutoTaskParam();
            param.cnt = requestCount;
            param.uid = DeviceUtils.getUuid(context);
            Request request = new Request(ApiConfig.AUTO_TASK_URL);
            request.setParser(new EncryptJsonParser<>(TopVideoData.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            // Relies on getUriParam returning a mutable map, because the mode entry is added to it
            // afterwards.
            Map<String, String> paramMaps = ApiRequestHelper.getUriParam(context, false, false);
            // Map.put replaces any mode value already among the common parameters, so the request
            // always carries mode=wranking.
            paramMaps.put(MODE_KEY, WRANKING_MODE);
            request.setUriParam(paramMaps);
            byte[] data = ApiRequestHelper.toPostData(param);
            HttpConnectManager.getInstance(context).doPost(request, data);
        }
    }
}
