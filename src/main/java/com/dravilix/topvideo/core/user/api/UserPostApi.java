/*
 * Posts an arbitrary string map of user parameters to the user-post URL and parses the reply as a
 * plain BaseResult for the given listener.
 */
package com.dravilix.topvideo.core.user.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;

import java.util.Map;

public class UserPostApi {
    /**
     * Request type stamped on every post from this class.
     */
    public static final int REQUEST_TYPE = 1;

    public static void postUserRequest(Context context, Map<String, String> params, HttpResponseListener listener) {
        // Only context is checked; the params map goes to toPostData as given, and no tag is set.
        if (context == null) return;
        byte[] data = ApiRequestHelper.toPostData(params);
        Request request = new Request(ApiConfig.URL_USER_POST);
        request.setRequestType(REQUEST_TYPE);
        request.setParser(new BaseResultParser(BaseResult.class));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, data);
    }
}
