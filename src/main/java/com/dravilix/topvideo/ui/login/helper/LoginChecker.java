/*
 * Both checkLogin overloads return at once when the host is null, and both use notifyIfLoggedIn.
 * That method calls onLogined right away if LoginManager reports a login; otherwise it stores the
 * callback and calls onPreLogin before the host starts LoginActivity with REQUEST_CODE_LOGIN.
 * onActivityResult takes the stored callback once and calls onLogined or onCancel based on the
 * result and the current user.
 */
package com.dravilix.topvideo.ui.login.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.ui.login.activity.LoginActivity;

/**
 * Runs an action that needs a logged-in user: at once when somebody is logged in, otherwise after
 * the login screen returns with a login. The host passes its onActivityResult on to this checker.
 */
public class LoginChecker {
    private static final String TAG = "LoginChecker";

    public static final int REQUEST_CODE_LOGIN = 0x1010;

    /**
     * Holds one pending callback only; a second check before the result arrives replaces the
     * first, which then never hears back.
     */
    private LoginCallback callback;
    /**
     * An application context, so keeping it after the call does not hold the calling activity.
     */
    private Context context;

    public interface LoginCallback {
        /**
         * The login screen is about to open.
         */
        void onPreLogin();

        void onLogined(UserInfo2 userInfo);

        void onCancel();
    }

    public void checkLogin(Activity activity, LoginCallback callback) {
        if (activity == null) {
            return;
        }
        if (!notifyIfLoggedIn(activity, callback)) {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_CODE_LOGIN);
        }
    }

    public void checkLogin(Fragment fragment, LoginCallback callback) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        if (!notifyIfLoggedIn(fragment.getActivity(), callback)) {
            // Starting from the fragment routes the result to the fragment's onActivityResult
            // rather than the activity's.
            fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), REQUEST_CODE_LOGIN);
        }
    }

    private boolean notifyIfLoggedIn(Activity activity, LoginCallback callback) {
        context = activity.getApplicationContext();
        LoginManager loginManager = LoginManager.getInstance(context);
        if (loginManager.isLoggedIn()) {
            // Cleared so that a later, unrelated login result cannot answer an older pending
            // callback.
            this.callback = null;
            if (callback != null) {
                callback.onLogined(loginManager.getUserInfo());
            }
            return true;
        }
        this.callback = callback;
        if (callback != null) {
            callback.onPreLogin();
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_LOGIN) {
            return;
        }
        LoginCallback cb = callback;
        // Cleared before calling out, so a repeated result or a new check made inside the callback
        // starts clean.
        callback = null;
        Log.d(TAG, "onActivityResult resultCode: " + resultCode + " callback: " + cb);
        if (cb == null) {
            return;
        }
        // The login screen answers RESULT_OK only after LoginManager took the new user.
        UserInfo2 user = LoginManager.getInstance(context).getUserInfo();
        // Needs both RESULT_OK and a non-null user; a RESULT_OK without a stored user still counts
        // as a cancel.
        if (resultCode == Activity.RESULT_OK && user != null) {
            cb.onLogined(user);
        } else {
            cb.onCancel();
        }
    }
}
