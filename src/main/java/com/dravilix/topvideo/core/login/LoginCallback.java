package com.dravilix.topvideo.core.login;

import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.UserInfo2;

/**
 * Callbacks for login and logout; each reports the LoginType it concerns.
 */
public interface LoginCallback {

    /**
     * logout done
     */
    public void onLogout(LoginType type);

    /**
     * login success and return current user info
     */
    public void onLoginSuccess(LoginType type, int firstLogin, UserInfo2 userInfo, ToastModel model);

    /**
     * some error happen
     */
    public void onLoginError(LoginType type, int code, String reason);

    /**
     * if any social account unbind failed.
     * @param type
     * @param code
     * @param reason
     */
    public void onUnbindFailure(LoginType type, int code, String reason);
}
