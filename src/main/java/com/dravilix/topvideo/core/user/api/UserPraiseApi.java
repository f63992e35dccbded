/*
 * Posts a praise for an item id. The device id, the caller's uid, the item id, an optional pid,
 * and the target's hwid and uid go into a UserPraiseParam. It is encoded and sent through the
 * shared HttpConnectManager instance, and the reply is read as a plain BaseResult.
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
import com.dravilix.topvideo.core.user.api.param.UserPraiseParam;
import com.dravilix.topvideo.utils.DeviceUtils;

/**
 * 用户点赞
 */
public class UserPraiseApi {

    private static final String TAG = "UserPraiseApi";

    public static void praise(Context context, String uid, String toHwid, String toUid, String id, String pid, HttpResponseListener listener){
        // Only context and id are required; a null listener is passed on, and no request type or
        // tag is set.
        if(context == null ||id == null) {
            return;
        }

        UserPraiseParam param = new UserPraiseParam();
        param.hwid = DeviceUtils.getUuid(context);
        param.uid = uid;
        param.id = id;
        // pid is copied only when present; otherwise the field keeps its default.
        if (pid != null) {
            param.pid = pid;
        }
        param.to_hwid = toHwid;
        param.to_uid = toUid;
        byte[] postData = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.USER_PRAISE_URL);
        request.setParser(
                    new BaseResultParser(BaseResult.class));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, postData);
    }
}
