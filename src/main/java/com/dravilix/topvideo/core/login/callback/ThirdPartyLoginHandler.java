/*
 * Runs third-party login, bind and unbind through SocialSdkProxy and reports outcomes to a
 * LoginCallback. Login asks the SDK for user info, takes the OauthInfo under "key_auth_info" and a
 * Profile from the same map, then sends both to the server on the handler thread with
 * UserLoginApi.loginFromThird. Bind only authorizes and hands back the OauthInfo; unbind removes
 * the stored authorization. SDK failures are posted through notifyResult, while server responses
 * and unbind results reach the callback directly from their listeners. Codes used: 2 authorization
 * failed, 3 cancelled, 5 server result not ok, 6 request failed, 7 unbind failed, 8 SDK error
 * -404.
 */
package com.dravilix.topvideo.core.login.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.core.api.json.encrypt.BaseFullDataResult;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.api.UserLoginApi;
import com.dravilix.topvideo.core.login.api.param.LoginParam;
import com.dravilix.topvideo.core.login.api.result.LoginResult;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.LoginUtil;
import com.dravilix.topvideo.core.login.model.Profile;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.social.OauthInfo;
import com.dravilix.topvideo.core.social.OauthListener;
import com.dravilix.topvideo.core.social.SocialPlatform;
import com.dravilix.topvideo.core.social.SocialSdkProxy;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.HashMap;

public class ThirdPartyLoginHandler implements ThirdPartyLogin {
    public static final String TAG = "Login3rdPartyHandler";
    /**
     * Started in the constructor; its looper backs handler, so every posted task runs on this one
     * background thread, one at a time in post order.
     */
    private HandlerThread handlerThread = new HandlerThread(TAG);
    private Handler handler;
    /**
     * May remain null; every use checks it when the event is delivered, so events arriving while
     * it is unset are dropped.
     */
    private LoginCallback callback;

    public ThirdPartyLoginHandler() {
        handlerThread.start();
        // The thread is started first because a HandlerThread has no looper to hand out until it
        // is running.
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Can be swapped at any time; posted tasks read the field when they run, not when they were
     * posted.
     */
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void login(Activity activity, LoginType type) {
        // Goes straight to the SDK user-info request, which also yields the authorization, rather
        // than a separate authorize step.
        login3rdPlatform(activity, type);
    }

    @Override
    public void bind(Activity activity, LoginType type) {
        // With forLogin false, success ends in onBindSuccess carrying the OauthInfo and no server
        // request is made.
        requireOauth(activity, type, false);
    }

    @Override
    public void unbind(LoginType type) {
        deleteOauth(type);
    }

    @Override
    public boolean isBound(LoginType type) {
        // TouTiao and Mobile map to a null platform before reaching isAuthValid.
        return SocialSdkProxy.isAuthValid(toSocialPlatform(type));
    }

    /**
     * Inverse of toSocialPlatform; a platform outside the three cases yields null, and a null
     * platform throws NullPointerException at the switch.
     */
    private LoginType toLoginType(SocialPlatform platform) {
        LoginType type = null;
        switch (platform) {
            case Weibo:
                type = LoginType.Weibo;
                break;
            case Wechat:
                type = LoginType.WeChat;
                break;
            case QQ:
                type = LoginType.QQ;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Only Weibo, WeChat and QQ have SDK counterparts; TouTiao and Mobile return null, and a null
     * type throws NullPointerException at the switch.
     */
    private SocialPlatform toSocialPlatform(LoginType type) {
        SocialPlatform platform = null;
        switch (type) {
            case Weibo:
                platform = SocialPlatform.Weibo;
                break;
            case WeChat:
                platform = SocialPlatform.Wechat;
                break;
            case QQ:
                platform = SocialPlatform.QQ;
                break;
            default:
                break;
        }
        return platform;
    }

    /**
     * Authorizes with the platform SDK. With forLogin true, success continues to
     * getThirdPartyPlatformInfo and then server login; with false it reports bind success. Every
     * failure goes through notifyResult, which uses forLogin to pick the login or bind failure
     * method.
     */
    private void requireOauth(final Activity activity, final LoginType loginType, final boolean forLogin) {
        Log.d(TAG, "requireOauth LoginType: " + loginType + " forLogin: " + forLogin);
        SocialSdkProxy.authorize(toSocialPlatform(loginType), new OauthListener() {
            @Override
            public void onCompleted(int action, final SocialPlatform platform, HashMap<String, Object> map) {
                Log.d(TAG, "requireOauth onCompleted platform: " + platform + " forLogin: " + forLogin + " map: " + map + " action: " + action);
                Object objOauthInfo = null;
                if (map != null) {
                    objOauthInfo = map.get("key_auth_info");
                }
                OauthInfo oauthInfo = null;

                // The instanceof test also rejects null; a value of any other type is treated as
                // missing and reported as code 2.
                if (objOauthInfo != null && objOauthInfo instanceof OauthInfo) {
                    oauthInfo = (OauthInfo) objOauthInfo;
                }
                Log.d(TAG, "requireOauth onCompleted oauthInfo: " + oauthInfo);
                if (oauthInfo == null) {
                    int errorcode = 2;
                    //第三方授权失败：oauthInfo为空
                    notifyResult(forLogin, toLoginType(platform), errorcode, "");
                } else {
                    final OauthInfo oauthInfoCopy = oauthInfo;
                    // The follow-up SDK request or bind callback runs on the handler thread rather
                    // than on the thread that delivered the SDK result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (forLogin) {
                                getThirdPartyPlatformInfo(activity, oauthInfoCopy, loginType);
                            } else if (callback != null) {
                                callback.onBindSuccess(loginType, oauthInfoCopy);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int action, SocialPlatform platform, int errorCode) {
                Log.d(TAG, "requireOauth onError platform: " + platform + " errorCode: " + errorCode);
                // Any SDK error becomes code 2 except -404, which becomes 8.
                int topvCode = 2;

                if (errorCode == -404) {//第三方授权失败：客户端未安装
                    topvCode = 8;
                }
                notifyResult(forLogin, toLoginType(platform), topvCode, "");
            }

            @Override
            public void onCancel(int action, SocialPlatform platform) {
                Log.d(TAG, "requireOauth onCancel platform: " + platform);
                // Cancellation uses the same failure path with code 3.
                notifyResult(forLogin, toLoginType(platform), 3, "");
            }
        });
    }

    private void login3rdPlatform(final Activity activity, final LoginType loginType) {
        Log.d(TAG, "login3rdPlatform LoginType: " + loginType);
        // The user-info result map supplies both the OauthInfo and the profile fields, so server
        // login needs no earlier authorize call.
        SocialSdkProxy.getUserInfo(toSocialPlatform(loginType), new OauthListener() {
            @Override
            public void onCompleted(int action, SocialPlatform platform, HashMap<String, Object> map) {
                Log.d(TAG, "login3rdPlatform onCompleted platform: " + platform + " forLogin: " + true + " map: " + map + " action: " + action);
                Object objOauthInfo = null;
                if (map != null) {
                    objOauthInfo = map.get("key_auth_info");
                }
                OauthInfo oauthInfo = null;

                if (objOauthInfo != null && objOauthInfo instanceof OauthInfo) {
                    oauthInfo = (OauthInfo) objOauthInfo;
                }
                Log.d(TAG, "login3rdPlatform onCompleted oauthInfo: " + oauthInfo);
                if (oauthInfo == null) {
                    int errorcode = 2;
                    //第三方授权失败：oauthInfo为空
                    notifyResult(true, toLoginType(platform), errorcode, "");
                } else {
                    // Built only after the OauthInfo check passed, from the same map the OauthInfo
                    // came from.
                    final Profile profile = LoginUtil.buildUserProfile(loginType, map);
                    Log.d(TAG, "login3rdPlatform onCompleted profile: " + profile);
                    final OauthInfo oauthInfoCopy = oauthInfo;
                    // Server login is posted so it runs on the handler thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loginUser(activity, loginType, oauthInfoCopy, profile);
                        }
                    });
                }
            }

            @Override
            public void onError(int action, SocialPlatform platform, int errorCode) {
                Log.d(TAG, "login3rdPlatform onError platform: " + platform + " errorCode: " + errorCode);
                int topvCode = 2;
                if (errorCode == -404) {
                    //第三方授权失败：客户端未安装
                    topvCode = 8;
                }
                // notifyResult gets true here, so every failure of this path reaches
                // onLoginFailed, never onBindFailed.
                notifyResult(true, toLoginType(platform), topvCode, "");
            }

            @Override
            public void onCancel(int action, SocialPlatform platform) {
                Log.d(TAG, "login3rdPlatform onCancel platform: " + platform);
                notifyResult(true, toLoginType(platform), 3, "");
            }
        });
    }

    /**
     * Posts the failure to the handler thread; isLogin true routes to onLoginFailed, false to
     * onBindFailed. Every caller passes an empty message, so only the code tells failures apart.
     */
    private void notifyResult(boolean isLogin, final LoginType loginType, final int code, final String message) {
        if (isLogin) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLoginFailed(loginType, code, message);
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBindFailed(loginType, code, message);
                    }
                }
            });
        }
    }

    /**
     * Second step of the forLogin path: fetches the profile for an OauthInfo already obtained,
     * then posts server login. The result map goes to LoginUtil.buildUserProfile without a null
     * check.
     */
    private void getThirdPartyPlatformInfo(final Activity activity, final OauthInfo oauthInfo, final LoginType loginType) {
        Log.d(TAG, "getThirdPartyPlatformInfo LoginType: " + loginType);
        SocialSdkProxy.getUserInfo(toSocialPlatform(loginType), new OauthListener() {
            @Override
            public void onCompleted(int action, SocialPlatform platform, HashMap<String, Object> map) {
                Log.d(TAG, "getThirdPartyPlatformInfo onCompleted platform: " + platform + " map: " + map);
                final Profile profile = LoginUtil.buildUserProfile(loginType, map);
                Log.d(TAG, "getThirdPartyPlatformInfo onCompleted profile: " + profile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginUser(activity, loginType, oauthInfo, profile);
                    }
                });
            }

            // Errors and cancels at this step are only logged; no callback method is invoked, so
            // the caller hears nothing.
            @Override
            public void onError(int action, SocialPlatform platform, int errorCode) {
                Log.d(TAG, "getThirdPartyPlatformInfo onError platform: " + platform + " errorCode: " + errorCode);
            }

            @Override
            public void onCancel(int action, SocialPlatform platform) {
                Log.d(TAG, "getThirdPartyPlatformInfo onCancel platform: " + platform);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Nothing beyond logging happens with the result here.
        Log.d(TAG, "onActivityResult>>>requestCode=" + requestCode
                + ",resultCode=" + responseCode);

    }

    /**
     * Merges the OauthInfo fields (id, expiry, token, union id) and Profile fields into a
     * LoginParam, adds the device UUID as hwid, and sends it to the server. The response listener
     * calls the callback directly on whatever thread UserLoginApi delivers it, not through
     * handler.
     */
    private void loginUser(final Activity activity, final LoginType loginType, OauthInfo oauthInfo, Profile profile) {
        LoginParam param = new LoginParam();
        param.auth_id = oauthInfo.getOauthId();
        param.expire = oauthInfo.getExpireTime();
        param.token = oauthInfo.getToken();
        param.auth_unionid = oauthInfo.getUnionId();

        param.avatar = profile.getAvatar();
        param.birthday = profile.getBirthday();
        // The Gender value is turned into its string form by LoginUtil before sending.
        param.gender = LoginUtil.genderToString(profile.getGender());
        param.hwid = DeviceUtils.getUuid(activity);
        param.loc = profile.getLocation();
        param.nick = profile.getNickName();
        param.sign = profile.getSign();
        param.tags = profile.getTags();
        param.real_name = profile.getRealName();

        UserLoginApi.loginFromThird(activity, param, loginType, new OnRequestListener() {
            @Override
            public void onResponse(String mark, int code, Object object, int serviceCode) {
                // Code 1 with a non-null object is the only transport success; anything else
                // reports code 6.
                if (code == 1 && object != null) {
                    // Unchecked cast: the response object is taken to be a BaseFullDataResult
                    // wrapping a LoginResult.
                    BaseFullDataResult<LoginResult> result = (BaseFullDataResult<LoginResult>) object;
                    if (result.ok) {
                        LoginResult data = result.getData();
                        Log.d(TAG, " loginUser data = " + data);
                        UserInfo2 userInfo = LoginUtil.convertToUserInfo(loginType, data);
                        if (callback != null) {
                            ToastModel toastModel = null;
                            // toast_type 0 means no toast, so the callback receives a null
                            // ToastModel; for example toast_type 2 with text "hi" yields
                            // ToastModel(2, "hi").
                            if (data.toast_type != 0) {
                                toastModel = new ToastModel(data.toast_type, data.toast);
                            }
                            callback.onLoginSuccess(loginType, userInfo, data.session_id, data.session_expire, toastModel);
                        }
                    } else {
                        if (callback != null) {
                            // The server answered but result.ok was false, which is reported as
                            // code 5.
                            callback.onLoginFailed(loginType, 5, "");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onLoginFailed(loginType, 6, "");
                    }
                }
            }
        });
    }

    private void deleteOauth(final LoginType loginType) {
        // Results are delivered straight from the listener, not posted to handler. Error and
        // cancel both map to onUnbindFailed with code 7, so the callback cannot tell them apart.
        SocialSdkProxy.removeAuth(toSocialPlatform(loginType), new OauthListener() {
            @Override
            public void onCompleted(int action, SocialPlatform platform, HashMap<String, Object> map) {
                Log.d(TAG, "delete3rdOauth onAuthCompleted platform: " + platform + " action: " + action + " mCallBack: " + callback);
                if (callback != null) {
                    callback.onUnbindSuccess(loginType);
                }
            }

            @Override
            public void onError(int action, SocialPlatform platform, int errorCode) {
                Log.d(TAG, "delete3rdOauth onAuthError platform: " + platform + " action: " + action + " mCallBack: " + callback);
                if (callback != null) {
                    callback.onUnbindFailed(loginType, 7, "");
                }
            }

            @Override
            public void onCancel(int action, SocialPlatform platform) {
                Log.d(TAG, "delete3rdOauth onAuthCancel platform: " + platform + " action: " + action + " mCallBack: " + callback);
                if (callback != null) {
                    callback.onUnbindFailed(loginType, 7, "");
                }
            }
        });
    }

    private void noop(Activity activity, LoginType type) {
    }
}
