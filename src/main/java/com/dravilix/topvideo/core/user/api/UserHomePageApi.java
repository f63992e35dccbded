/*
 * Fetches a user's home page profile and the videos shown on it. Both methods post a serialized
 * param object through HttpConnectManager and decrypt the reply with the CryptConfig.secretKey1002
 * key into a single data object. Each marks its request TYPE_INFO or TYPE_VIDEO so one
 * HttpResponseListener can handle both. Each returns false without posting when any argument is
 * null, and otherwise returns doPost's result.
 */
package com.dravilix.topvideo.core.user.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.user.api.param.UserHomePageInfoParam;
import com.dravilix.topvideo.core.user.api.param.UserHomePageVideoParam;
import com.dravilix.topvideo.core.user.api.result.UserHomePageInfoData;
import com.dravilix.topvideo.core.user.api.result.UserHomePageVideoData;

/**
 * 用户主页
 */
public class UserHomePageApi {
    private static final String TAG = "UserHomePageApi";

    /**
     * Request types a shared listener uses to tell a profile reply from a video reply.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * 查询指定用户信息
     */
    public static boolean getHomePageInfo(Context context, UserHomePageInfoParam param, HttpResponseListener listener) {
        boolean flag = false;
        // No tag is set, so a listener with several info queries in flight has only the request
        // type and parsed data to go on.
        if (context != null && param != null && listener != null) {
            byte[] data = ApiRequestHelper.toPostData(param);
            Request request = new Request(ApiConfig.URL_HOME_PAGE_INFO);
            request.setParser(new EncryptJsonParser<UserHomePageInfoData>(UserHomePageInfoData.class
                    , EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            request.setRequestType(TYPE_INFO);
            flag = HttpConnectManager.getInstance(context).doPost(request, data);
        }
        return flag;
    }

    /**
     * 查询用户主页视频
     */
    public static boolean getHomePageVideos(Context context, UserHomePageVideoParam param, HttpResponseListener listener, Object tag) {
        boolean flag = false;
        // The caller's tag travels with the request, so a listener loading several video pages can
        // match each reply to its call.
        if (context != null && param != null && listener != null) {
            byte[] data = ApiRequestHelper.toPostData(param);
            Request request = new Request(ApiConfig.URL_HOME_PAGE_VIDEO);
            request.setParser(new EncryptJsonParser<UserHomePageVideoData>(UserHomePageVideoData.class
                    , EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            request.setRequestType(TYPE_VIDEO);
            request.setTag(tag);
            flag = HttpConnectManager.getInstance(context).doPost(request, data);
        }
        return flag;
    }

}
