/*
 * Wraps the follow endpoints: checking one follow state, following, unfollowing, and fetching the
 * follow, fan, recommendation and follow-status lists. Each call validates its arguments,
 * serializes a param object with ApiRequestHelper.toPostData, and picks the URL and reply parser.
 * It then posts through HttpConnectManager to an HttpResponseListener. Replies are told apart by
 * the request type constants and by the tag, which the listener must check itself. Every method
 * but checkFollow returns what doPost reports, and returns false without posting when an argument
 * is null.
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
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.user.api.param.UserAddFollowParam;
import com.dravilix.topvideo.core.user.api.param.UserCancelFollowParam;
import com.dravilix.topvideo.core.user.api.param.UserFollowParam;
import com.dravilix.topvideo.core.user.api.param.UserRecommendParam;
import com.dravilix.topvideo.core.user.api.result.UserAddFollowResult;
import com.dravilix.topvideo.core.user.api.result.UserFansData;
import com.dravilix.topvideo.core.user.api.result.UserFollowData;
import com.dravilix.topvideo.core.user.api.result.UserFollowState;
import com.dravilix.topvideo.core.user.api.result.UserRecommendData;
import com.dravilix.topvideo.utils.DeviceUtils;

/**
 * 用户关注
 */
public class UserFollowApi {
    private static final String TAG = "UserFollowApi";

    /**
     * Request types set on each request so a shared listener can route replies; checkFollow and
     * addFollow both use TYPE_FOLLOW.
     */
    public static final int TYPE_FOLLOW = 1;
    public static final int TYPE_CANCEL = 2;
    public static final int TYPE_FOLLOW_LIST = 3;
    public static final int TYPE_FANS = 4;
    public static final int TYPE_RECOMMEND = 5;
    public static final int TYPE_FOLLOW_STATUS = 6;

    /**
     * Timeout passed to setTimeout by checkFollow; no other method here sets one.
     */
    public static final int TIMEOUT_MS = 2000;

    /**
     * 查询指定用户是否被我关注
     */
    public static void checkFollow(Context context, String user_id, HttpResponseListener listener) {
        // Returns without a log or callback if any argument is null; user_id is the account being
        // asked about.
        if (context == null || user_id == null || listener == null) {
            return;
        }
        UserFollowParam param = new UserFollowParam();
        // The asking side comes from login state and the device: my_user_id is LoginManager's user
        // name and my_uid is the device uuid.
        param.my_user_id = LoginManager.getInstance(context).getUserName();
        param.my_uid = DeviceUtils.getUuid(context);
        param.user_id = user_id;
        Log.d(TAG, "checkFollow param=" + param);
        byte[] data = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.URL_FOLLOW_CHECK);
        // Unlike every other encrypted parser here, this one gets null instead of an
        // EncryptKeyProvider, and maps the reply to a UserFollowState object.
        request.setParser(new EncryptJsonParser<UserFollowState>(UserFollowState.class, EncryptJsonParser.TargetType.OBJECT, false, null));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setRequestType(TYPE_FOLLOW);
        request.setTimeout(TIMEOUT_MS);
        // The queried user_id is the tag, so when several checks run at once the listener can tell
        // which user a reply answers.
        request.setTag(user_id);
        HttpConnectManager.getInstance(context).doPost(request, data);
    }

    /**
     * @param context  添加关注
     * @param listener 需要业务层在响应内层对request的tag进行必要的判断
     */
    public static boolean addFollow(Context context, UserAddFollowParam param, HttpResponseListener listener, Object tag) {
        // The caller builds the whole UserAddFollowParam; the result is whatever doPost returns,
        // or false when any argument is null.
        if (context == null || param == null || listener == null) {
            return false;
        }
        Log.d(TAG, "addFollow param=" + param);
        byte[] data = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.URL_FOLLOW_ADD);
        // The reply is parsed as a UserAddFollowResult through BaseResultParser, whereas
        // cancelFollow parses a bare BaseResult.
        request.setParser(new BaseResultParser(UserAddFollowResult.class));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setRequestType(TYPE_FOLLOW);
        // The tag is the caller's own object, returned with the reply so the listener can match it
        // to the follow it started.
        request.setTag(tag);
        return HttpConnectManager.getInstance(context).doPost(request, data);
    }

    /**
     * @param context  取消关注
     * @param listener 需要业务层在响应内层对request的tag进行必要的判断
     */
    public static boolean cancelFollow(Context context, UserCancelFollowParam param, HttpResponseListener listener, Object tag) {
        // Same flow as addFollow with the cancel URL and TYPE_CANCEL, except that it logs nothing
        // about its param.
        if (context == null || param == null || listener == null) {
            return false;
        }
        byte[] data = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.URL_FOLLOW_CANCEL);
        request.setParser(new BaseResultParser(BaseResult.class));
        request.setOnRequestMoreListener(listener);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        request.setRequestType(TYPE_CANCEL);
        request.setTag(tag);
        return HttpConnectManager.getInstance(context).doPost(request, data);
    }

    /**
     * @param context  关注列表
     */
    public static boolean getFollowList(Context context, UserFollowParam param, HttpResponseListener listener, Object tag) {
        // flag stays false unless the request reaches doPost, so false means either a null
        // argument or a post that doPost did not accept.
        boolean flag = false;
        if (context != null && param != null && listener != null) {
            byte[] data = ApiRequestHelper.toPostData(param);
            Request request = new Request(ApiConfig.URL_FOLLOW_LIST);
            // The follow, fan, recommendation and follow-status lists all decrypt with the
            // CryptConfig.secretKey1002 key into one object.
            request.setParser(new EncryptJsonParser<UserFollowData>(UserFollowData.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            request.setRequestType(TYPE_FOLLOW_LIST);
            request.setTag(tag);
            flag = HttpConnectManager.getInstance(context).doPost(request, data);
        }
        return flag;
    }

    /**
     * @param context  粉丝列表
     */
    public static boolean getFansList(Context context, UserFollowParam param, HttpResponseListener listener, Object tag) {
        boolean flag = false;
        if (context != null && param != null && listener != null) {
            byte[] data = ApiRequestHelper.toPostData(param);
            Request request = new Request(ApiConfig.URL_FANS_LIST);
            // Same as getFollowList except for the URL, the UserFansData result class and
            // TYPE_FANS.
            request.setParser(new EncryptJsonParser<UserFansData>(UserFansData.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            request.setRequestType(TYPE_FANS);
            request.setTag(tag);
            flag = HttpConnectManager.getInstance(context).doPost(request, data);
        }
        return flag;
    }

    /**
     * @param context  推荐列表
     */
    public static boolean getRecommendList(Context context, UserRecommendParam param, HttpResponseListener listener, Object tag) {
        // Takes a UserRecommendParam instead of a UserFollowParam; otherwise it follows the same
        // steps as the other list calls.
        boolean flag = false;
        if (context != null && param != null && listener != null) {
            byte[] data = ApiRequestHelper.toPostData(param);
            Request request = new Request(ApiConfig.URL_RECOMMEND_LIST);
            request.setParser(new EncryptJsonParser<UserRecommendData>(UserRecommendData.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            request.setRequestType(TYPE_RECOMMEND);
            request.setTag(tag);
            flag = HttpConnectManager.getInstance(context).doPost(request, data);
        }
        return flag;
    }


    /**
     * 获取关注状态列表
     */

    public static boolean getFollowStatusList(Context context, UserFollowParam param, HttpResponseListener listener, Object tag) {
        boolean flag = false;
        if (context != null && param != null && listener != null) {
            byte[] data = ApiRequestHelper.toPostData(param);
            Request request = new Request(ApiConfig.URL_FOLLOW_STATUS_LIST);
            // Parses into UserFollowData just like getFollowList, so only the URL and
            // TYPE_FOLLOW_STATUS set a status reply apart, and listeners must check the request
            // type.
            request.setParser(new EncryptJsonParser<UserFollowData>(UserFollowData.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002)));
            request.setOnRequestMoreListener(listener);
            request.setUriParam(ApiRequestHelper.getUriParam(context));
            request.setRequestType(TYPE_FOLLOW_STATUS);
            request.setTag(tag);
            flag = HttpConnectManager.getInstance(context).doPost(request, data);
        }
        return flag;
    }


}
