/*
 * Static entry points for the account endpoints: third-party login, session renewal, profile
 * update, profile fetch and mobile-code login. Each one builds a Request for one ApiConfig URL,
 * attaches a parser and the URI parameters from ApiRequestHelper, and passes it to the
 * HttpConnectManager instance for the context. The outcome reaches the caller only through the
 * listener. The login calls serialize a param object to JSON and encrypt it with
 * CryptConfig.secretKey1002, and their replies are decoded by an EncryptJsonParser keyed with the
 * same secret. The profile update and fetch use the plain BaseResultParser.
 */
package com.dravilix.topvideo.core.login.api;

import android.content.Context;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.login.api.param.LoginParam;
import com.dravilix.topvideo.core.login.api.param.MobileLoginParam;
import com.dravilix.topvideo.core.login.api.param.ModifyUserParam;
import com.dravilix.topvideo.core.login.api.param.RenewSessionParam;
import com.dravilix.topvideo.core.login.api.result.LoginResult;
import com.dravilix.topvideo.core.login.api.result.RenewSessionResult;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.utils.DeviceUtils;

public class UserLoginApi {
    /**
     * Path suffixes appended to LOGIN_THIRD_URL; loginFromThird picks one from the LoginType.
     */
    public static final String WEIBO_TYPE = "weibo";
    public static final String QQ_TYPE = "qq";
    public static final String WEIXIN_TYPE = "weixin";

    private static final String LOG_TAG = "UserLoginApi";


    /**
     * 获取登陆的access session id
     */
    public static void loginFromThird(Context context, LoginParam loginParam, LoginType type, OnRequestListener listener) {
        String params = JacksonUtils.shareJacksonUtils().parseObj2Json(loginParam);
        Log.d(LOG_TAG, "loginFormThird request");
        byte[] paramBody = EncryptUtils.encryptBytes(params, CryptConfig.secretKey1002);
        String loginType = WEIBO_TYPE;
        // Any LoginType other than QQ and WeChat falls into the same branch as Weibo and gives
        // "weibo". For example, QQ yields LOGIN_THIRD_URL + "qq", while any other value yields
        // LOGIN_THIRD_URL + "weibo".
        switch (type) {
            case QQ:
                loginType = QQ_TYPE;
                break;
            case WeChat:
                loginType = WEIXIN_TYPE;
                break;
            case Weibo:
            default:
                loginType = WEIBO_TYPE;
                break;
        }
        Request request = new Request(ApiConfig.LOGIN_THIRD_URL + loginType);
        request.setOnRequestListener(listener);
        // Decodes the response into a LoginResult with the same key that encrypted the request
        // body.
        EncryptJsonParser<LoginResult> parser = new EncryptJsonParser<LoginResult>(LoginResult.class, EncryptJsonParser.TargetType.OBJECT, true, new EncryptKeyProvider(CryptConfig.secretKey1002));
        request.setParser(parser);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, paramBody);
    }

    /**
     * 使用从第三方登陆获取的token刷新session
     */
    public static void renewSession(Context context, RenewSessionParam param, String authType, String tag, HttpResponseListener listener) {
        // The body comes from ApiRequestHelper.toPostData instead of the JSON-then-encrypt steps
        // used by the other calls here.
        byte[] body = ApiRequestHelper.toPostData(param);
        Request request = new Request(ApiConfig.RENEW_SESSION_URL + authType);
        // Takes an HttpResponseListener through setOnRequestMoreListener, where the other methods
        // take an OnRequestListener.
        request.setOnRequestMoreListener(listener);
        // Passes false as the third parser argument, where both login calls pass true.
        EncryptJsonParser<RenewSessionResult> parser = new EncryptJsonParser<RenewSessionResult>(RenewSessionResult.class, EncryptJsonParser.TargetType.OBJECT, false, new EncryptKeyProvider(CryptConfig.secretKey1002));
        request.setParser(parser);
        // Uses the three-argument getUriParam with both flags false instead of the one-argument
        // form the other calls use.
        request.setUriParam(ApiRequestHelper.getUriParam(context, false, false));
        // Attaches the caller's tag to this request.
        request.setTag(tag);
        HttpConnectManager.getInstance(context).doPost(request, body);
    }

    /**
     * 修改用户信息
     */
    public static void updateUserInfo(Context context, ModifyUserParam param, OnRequestListener listener) {
        String json = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
        Log.d(LOG_TAG, "updateUserInfo request param=" + json);
        byte[] body = EncryptUtils.encryptBytes(json, CryptConfig.secretKey1002);
        Request request = new Request(ApiConfig.MODIFY_USER_URL);
        request.setOnRequestListener(listener);
        // The reply is read as a plain BaseResult; the parser is given no decryption key.
        BaseResultParser<BaseResult> parser = new BaseResultParser<BaseResult>(BaseResult.class);
        request.setParser(parser);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, body);
    }

    /**
     * Fetches the profile with a GET and no body, so only the URI parameters from ApiRequestHelper
     * reach USER_INFO_URL. The reply is parsed as a BaseResult.
     */
    public static void getUserInfo(Context context, OnRequestListener listener) {
        Request request = new Request(ApiConfig.USER_INFO_URL);
        request.setOnRequestListener(listener);
        request.setParser(new BaseResultParser<BaseResult>(BaseResult.class));
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doGet(request);
    }


    /**
     * 手机快速注册登录
     */
    public static void loginByMobile(Context context, String mobile, String verify, OnRequestListener listener) {
        // Only hwid, mobile and verify are set, and the device id is read fresh from DeviceUtils
        // on each call.
        MobileLoginParam param = new MobileLoginParam();
        param.hwid = DeviceUtils.getUuid(context);
        param.mobile = mobile;
        param.verify = verify;
        String params = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
        Log.d(LOG_TAG, "login4Mobile request");
        byte[] body = EncryptUtils.encryptBytes(params, CryptConfig.secretKey1002);
        // A null encryption result ends the call quietly: no request is made and the listener is
        // never called.
        if (body == null) {
            return;
        }
        Request request = new Request(ApiConfig.MOBILE_LOGIN_URL);
        request.setOnRequestListener(listener);
        EncryptJsonParser<LoginResult> parser = new EncryptJsonParser<LoginResult>(LoginResult.class, EncryptJsonParser.TargetType.OBJECT, true, new EncryptKeyProvider(CryptConfig.secretKey1002));
        request.setParser(parser);
        request.setUriParam(ApiRequestHelper.getUriParam(context));
        HttpConnectManager.getInstance(context).doPost(request, body);
    }
}
