package com.dravilix.topvideo.core.login;

import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.UserInfo2;

/**
 * Callbacks for one login attempt; each reports the LoginType it concerns, and the int toastResId
 * arguments carry a resource id for a message to show.
 */
public interface LoginCallback {

    /**
     * login start
     */
    public void onLoginStart(LoginType type);

    /**
     * login success and return current user info
     */
    public void onLoginSuccess(LoginType type, int toastResId, UserInfo2 userInfo, ToastModel model);

    /**
     * some error happen
     */
    public void onLoginError(LoginType type, int toastResId, String reason);

    /**
     * if any social account bind failed.
     * @param type
     * @param toastResId
     * @param reason
     */
    public void onBindFailure(LoginType type, int toastResId, String reason);
}
