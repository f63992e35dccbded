/*
 * Adapts a LoginChecker so that callers get a LoginResult instead of a UserInfo2. The login method
 * starts the check with an adapter callback. That callback forwards the pre-login and cancel
 * events unchanged and turns a success into a new LoginResult. The host screen must route its
 * onActivityResult here, because the checker's flow can finish there.
 */
package com.dravilix.topvideo.ui.login.helper;

import android.app.Activity;
import android.content.Intent;

import com.dravilix.topvideo.core.login.api.result.LoginResult;
import com.dravilix.topvideo.core.login.model.UserInfo2;

/**
 * Login step for input screens that want the login as a LoginResult (user id and mobile of the
 * new login); the host passes its onActivityResult on.
 */
public class LoginHelper {

    /**
     * One checker serves every login call on this helper, so activity results reach the same
     * instance that started the flow.
     */
    private LoginChecker checker = new LoginChecker();

    public interface LoginCallback {
        void onPreLogin();

        void onLogined(LoginResult loginResult);

        void onCancel();
    }

    public void login(Activity activity, final LoginCallback callback) {
        checker.checkLogin(activity, new LoginChecker.LoginCallback() {
            @Override
            public void onPreLogin() {
                callback.onPreLogin();
            }

            @Override
            public void onLogined(UserInfo2 userInfo) {
                // A fresh LoginResult is built on each success, and only user_id and mobile are
                // filled in from the UserInfo2.
                LoginResult result = new LoginResult();
                result.user_id = userInfo.getUserId();
                result.mobile = userInfo.getMobile();
                callback.onLogined(result);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        checker.onActivityResult(requestCode, resultCode, data);
    }
}
