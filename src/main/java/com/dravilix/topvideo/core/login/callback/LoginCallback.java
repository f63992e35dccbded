/*
 * Receives the outcome of third-party login, bind and unbind requests; each operation reports
 * through a success or failure method, and every failure carries the login type, a numeric error
 * code and a message.
 */
package com.dravilix.topvideo.core.login.callback;

import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.social.OauthInfo;

public interface LoginCallback {
    void onLoginSuccess(LoginType type, UserInfo2 userInfo, String session_id, int session_expire, ToastModel model);

    void onLoginFailed(LoginType type, int errorCode, String errorMsg);

    void onBindSuccess(LoginType type, OauthInfo oauthInfo);

    void onBindFailed(LoginType type, int errorCode, String errorMsg);

    void onUnbindSuccess(LoginType type);

    void onUnbindFailed(LoginType type, int errorCode, String errorMsg);
}
