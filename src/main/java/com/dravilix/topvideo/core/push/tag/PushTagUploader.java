/*
 * Posts one PushTagParam to the push-tag endpoint on the background HTTP manager. The response is
 * decoded into a BaseResult and reported to the caller's listener. A null tag sends nothing.
 */
package com.dravilix.topvideo.core.push.tag;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;

/**
 * 收集Tag信息上传至服务器
 *
 */
public class PushTagUploader {


    /**
     * Returns at once; the outcome arrives later through listener. The tag is attached to the
     * request with setTag and is also serialized into the POST body.
     */
    public static void upload(Context context, PushTagParam tag,HttpResponseListener listener) {
        if (tag != null) {
            Request request = new Request(ApiConfig.URL_PUSH_TAG);
            request.setParser(new BaseResultParser(BaseResult.class));
            request.setOnRequestMoreListener(listener);
            request.setTag(tag);
            // Common query parameters come from ApiRequestHelper.getUriParam, separate from the
            // tag data sent in the body.
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            byte[] body = ApiRequestHelper.toPostData(tag);
            HttpConnectManager.getBackgroundInstance(context).doPost(request, body);
        }
    }
}
