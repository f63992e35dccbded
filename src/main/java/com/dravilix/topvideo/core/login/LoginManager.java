/*
 * Owns the current login in the main process: it restores a stored user at construction, runs
 * mobile and third-party logins through MobileLoginControl and ThirdPartyLoginHandler, and routes
 * both kinds of result into onLoginSuccess or onLoginFailed. A successful login saves the user in
 * LoginDbApi, starts the session in SessionManager, resets the LoginPromptHelper counters, informs
 * the single LoginCallback and sends a login-status broadcast; logout deletes the stored user and
 * ends the session. Profile updates change the in-memory user and the store together. A null
 * userInfo means logged out.
 */
package com.dravilix.topvideo.core.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.callback.ThirdPartyLoginHandler;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.Profile;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.login.store.LoginDbApi;
import com.dravilix.topvideo.core.social.OauthInfo;

import java.util.Map;
import java.util.Set;

/**
 * This class maintain client's login information, which can be accessed in all
 * Activities.
 */
public class LoginManager {

    public static final String TAG = "LoginManager";

    private Context context;
    /**
     * Volatile so that a user swapped on one thread is seen by the getters on other threads; each
     * getter reads it without locking.
     */
    private volatile UserInfo2 userInfo;
    private LoginDbApi localStore;

    private boolean loginInProgress = false;
    private ThirdPartyLoginHandler thirdPartyLogin;
    private MobileLoginControl mobileLogin;
    /**
     * Only one listener is held; setListener replaces any earlier one.
     */
    private LoginCallback listener = null;

    private static LoginManager instance = null;

    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    // The application context is stored so that the singleton does not keep an
                    // Activity alive.
                    instance = new LoginManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.onRelease();
        }
        // After release, the next getInstance runs the constructor again, so the stored user is
        // restored again from the store.
        instance = null;
    }

    private void onRelease() {
    }

    private LoginManager(Context context) {
        this.context = context;
        localStore = new LoginDbApi(context);
        thirdPartyLogin = new ThirdPartyLoginHandler();
        // Field initializers run before the constructor body, so both callback fields are already
        // built when they are handed over here.
        thirdPartyLogin.setCallback(thirdPartyCallback);
        mobileLogin = new MobileLoginControl(context);
        mobileLogin.setCallback(mobileLoginCallback);

        // This runs last because it needs localStore, which is created above.
        restoreUserInfo();
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    private MobileLoginControl.Callback mobileLoginCallback = new MobileLoginControl.Callback() {

        @Override
        public void onLoginSuccess(int firstLogin, UserInfo2 user, String sessionId, int sessionExpireTime, ToastModel toast) {
            LoginManager.this.onLoginSuccess(LoginType.Mobile, firstLogin, user, sessionId, sessionExpireTime, toast);
        }

        @Override
        public void onLoginFailed(int errCode, String errReason) {
            LoginManager.this.onLoginFailed(LoginType.Mobile, errCode, errReason);
        }
    };

    private com.dravilix.topvideo.core.login.callback.LoginCallback thirdPartyCallback = new com.dravilix.topvideo.core.login.callback.LoginCallback() {

        @Override
        public void onLoginSuccess(LoginType type, UserInfo2 user, String sessionId, int sessionExpireTime, ToastModel toast) {
            // Third-party logins always report firstLogin as 0; only the mobile path passes on the
            // server's value.
            LoginManager.this.onLoginSuccess(type, 0, user, sessionId, sessionExpireTime, toast);
        }

        @Override
        public void onLoginFailed(LoginType type, int errCode, String errReason) {
            Log.d(TAG, "triggerLoginFail ");
            LoginManager.this.onLoginFailed(type, errCode, errReason);
        }

        @Override
        public void onUnbindSuccess(LoginType type) {
        }

        @Override
        public void onUnbindFailed(LoginType type, int errCode, String errReason) {
            // A failed unbind reaches the listener as onUnbindFailure and is broadcast with status
            // 5.
            onThirdPartyLoginFailed(type, errCode, errReason);
        }

        @Override
        public void onBindSuccess(LoginType type, OauthInfo oauth) {
        }

        @Override
        public void onBindFailed(LoginType type, int errCode, String errReason) {

        }
    };

    private void restoreUserInfo() {
        UserInfo2 storedInfo = localStore.getLastLoginUserInfo();
        if (null != storedInfo) {
            // 若在3个月内未登录，则需要重新登录
            if (!LoginUtil.isExpired(storedInfo) && !LoginUtil.isLastLoginOlderThan(storedInfo, 90)) {
                // Updating the stored time makes the 90-day window count from this start of the
                // app, not from the original login.
                localStore.updateLastLoginTime(storedInfo.getEncryptedUserId(), System.currentTimeMillis());
                userInfo = storedInfo;
                return;
            }
            // Either failed check removes the stored row, so the next start finds no user at all.
            localStore.deleteUserInfo(storedInfo.getEncryptedUserId());
        }

        Log.d(TAG, "initUserInfo UserInfo=" + (userInfo == null ? "null" : userInfo.toString()));
    }

    /**
     * 完整更新头像、昵称、性别等。
     *
     * @param profile
     */
    public void updateProfile(Profile profile) {
        // The profile is logged before the login check, so it must be non-null even while logged
        // out.
        Log.d(TAG, "updateUserProfile " + profile.toString());
        if (isLoggedIn()) {
            userInfo.updateFromProfile(profile);
            localStore.updateUserProfile(userInfo);
            Log.d(TAG, "updateUserProfile " + userInfo);
            // Status 6 is broadcast without a login_type extra, because broadcastLoginStatus
            // passes a null type.
            broadcastLoginStatus(6);
        }
    }
    
    /**
     * This does the same as updateProfile but sends no broadcast.
     */
    public void updateProfileSilently(Profile profile) {
    	 Log.d(TAG, "updateUserProfile " + profile.toString());
         if (isLoggedIn()) {
             userInfo.updateFromProfile(profile);
             localStore.updateUserProfile(userInfo);
             Log.d(TAG, "updateUserProfile " + userInfo);
         }
	}

    /**
     * 单独更新用户头像
     *
     * @param avatarUrl
     */
    public void updateAvatar(String avatarUrl) {
        Log.d(TAG, "updateUseravatar " + avatarUrl);
        if (isLoggedIn()) {
            userInfo.setAvatar(avatarUrl);
            localStore.updateAvatar(userInfo.getEncryptedUserId(), avatarUrl);
            Log.d(TAG, "updateUserAvatar " + userInfo);
            broadcastLoginStatus(6);
        }
    }

    /**
     * 单独更新手机号
     *
     * @param mobile
     */
    public void updateMobile(String mobile) {
        Log.d(TAG, "updateUserMobile " + mobile);
        if (isLoggedIn()) {
            // Unlike updateAvatar, a changed mobile number sends no broadcast.
            userInfo.setMobile(mobile);
            localStore.updateMobile(userInfo.getEncryptedUserId(), mobile);
            Log.d(TAG, "updateUserMobile " + userInfo);
        }
    }

    /**
     * 通过第三方平台登录
     */
    public void loginWithThirdParty(Activity context, LoginType type) {
        Log.d(TAG, "login3rdAccount LoginType = " + type);
        // The result comes back through thirdPartyCallback, and the platform's Activity result
        // must be forwarded through onActivityResult below.
        thirdPartyLogin.login(context, type);
    }

    // 通过手机号登录
    public void loginMobile(String mobile, String smsCode) {
        mobileLogin.loginMobile(mobile, smsCode);
    }

    /**
     * 将第三方授权返回的Activity结果交给第三方登录处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != thirdPartyLogin) {
            thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ///////////////////// 单独获取各用户信息 ///////////////////////////////////////

    public UserInfo2 getUserInfo() {
        return userInfo;
    }

    public String getUserName() {
        return (userInfo != null) ? userInfo.getUserId() : "";
    }

    public String getUserId() {
        return (userInfo != null) ? userInfo.getEncryptedUserId() : "";
    }

    /**
     * 获取用户登录别名
     */
    public String getUserAccount() {
        return (userInfo != null) ? userInfo.getNickName() : "";
    }

    public boolean isLoggedIn() {
        return (userInfo != null);
    }

    public boolean isOauthValid(LoginType type) {
        // While nobody is logged in this stays false; otherwise the handler decides, without
        // looking at the user's own social account map.
        boolean isOauthStillValid = false;
        if (userInfo != null) {
            isOauthStillValid = thirdPartyLogin.isBound(type);
        } else {
            Log.d(TAG, "isOauthStillValid " + false);
        }
        return isOauthStillValid;
    }

    // 登录成功
    private void onLoginSuccess(LoginType type, int firstLogin, UserInfo2 info, String sessionId, int sessionExpireTime, ToastModel toastModel) {
        // The new user is set before the store, session and listener steps, so getters called from
        // the listener already see it.
        this.userInfo = info;
        Log.d(TAG, "triggerLoginSuc UserInfo=" + info.toString() + " expireTime: " + sessionExpireTime);
        // This timestamp is what restoreUserInfo measures the 90-day limit from on the next start.
        info.setLastLoginTime(System.currentTimeMillis());
        localStore.addUserInfo(info);
        SessionManager.getInstance(context).onLogin(sessionId, sessionExpireTime);
        LoginPromptHelper.resetPromptCounters(context);

        if (null != listener) {
            listener.onLoginSuccess(type, firstLogin, info, toastModel);
        }

        // 登录成功发广播
        sendLoginStatusBroadcast(1, type);
    }


    private void onLoginFailed(LoginType type, int code, String reason) {
        Log.d(TAG, "triggerLoginFail ");
        if (listener != null) {
            listener.onLoginError(type, code, reason);
        }

        // 登录失败发广播
        sendLoginStatusBroadcast(2, type);
    }

    private void broadcastLoginStatus(int status) {
        Log.d(TAG, "broadcastLoginStatusChanged>>>status=" + status);
        sendLoginStatusBroadcast(status, null);
    }

    private void sendLoginStatusBroadcast(int status, LoginType logintype) {
        Log.d(TAG, "broadcastLoginStatusChanged>>>status=" + status);
        // Receivers read login_state; login_type is an extra only when a type is known, for
        // example it is left out for status 6.
        Intent intent = new Intent("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED");
        intent.putExtra("login_state", status);
        if (logintype != null) {
            intent.putExtra("login_type", logintype);
        }
        context.sendBroadcast(intent);
    }

    public void logoutThirdParty() {
        if (userInfo != null) {
            Log.d(TAG, "logout");
            Map<LoginType, OauthInfo> socialMap = userInfo.getSocialAccounts();
            if (socialMap != null) {
                Log.d(TAG, "logout 3rd party");
                Set<LoginType> keySet = socialMap.keySet();
                for (LoginType type : keySet) {
                    // The first key that is not QQ, WeChat or Weibo ends the whole method, so
                    // entries after it in the map's iteration order are not unbound.
                    if (type != LoginType.QQ && type != LoginType.WeChat && type != LoginType.Weibo) {
                        return;
                    }
                    boolean isOauthStillValid = thirdPartyLogin.isBound(type);
                    Log.d(TAG, "logout 3rd party type = " + type + " isNotExpired=" + isOauthStillValid);
                    if (isOauthStillValid) {
                        thirdPartyLogin.unbind(type);
                    }
                }
            }
        }
    }

    // 退出登录
    public void logout() {
        logoutThirdParty();
        // Logout is always reported with LoginType.TouTiao, whatever type the user logged in with.
        onLogoutSuccess(LoginType.TouTiao);
    }

    // / 退出登录成功 ///////////////////////////////////////////////////////////
    private void onLogoutSuccess(LoginType type) {
        Log.d(TAG, "triggerLogoutSuc ");
        if (null != listener) {
            // The listener runs before the user is cleared, so it can still read getUserInfo
            // during onLogout.
            listener.onLogout(type);
        }
        // A local copy is taken so that the id is read from a single value of the volatile field.
        UserInfo2 current = userInfo;
        if (current != null) {
            localStore.deleteUserInfo(current.getEncryptedUserId());
        }

        userInfo = null;
        SessionManager.getInstance(context).onLogout();
        // 登出发广播
        sendLoginStatusBroadcast(4, type);
    }

    private void onThirdPartyLoginFailed(LoginType type, int code, String reason) {
        Log.d(TAG, "triggerLoginFail ");
        if (listener != null) {
            listener.onUnbindFailure(type, code, reason);
        }
        // 绑定登录信息失败发广播
        sendLoginStatusBroadcast(5, type);
    }

}
