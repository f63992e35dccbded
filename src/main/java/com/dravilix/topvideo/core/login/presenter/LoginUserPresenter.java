/*
 * Drives third-party login for one Activity and relays the outcome to a view. The constructor
 * registers the presenter with the LoginManager singleton, login asks that manager to log in with
 * the chosen type, and the manager's success and error callbacks are posted to the main looper
 * before the view sees them. On error the numeric code is turned into a localized message. detach
 * drops the view and unregisters from the manager.
 */
package com.dravilix.topvideo.core.login.presenter;

import android.app.Activity;
import android.os.Handler;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.UserInfo2;

public class LoginUserPresenter implements com.dravilix.topvideo.core.login.LoginCallback{
    public static final String LOGIN_USER_PRESENTER_TAG = "LoginUserPresenter";
    private Activity activity;
    private LoginCallback view;
    private Handler handler;

    public LoginUserPresenter(Activity activity) {
        this.activity = activity;
        // Bound to the Activity's main looper so every view callback below runs on the UI thread,
        // whatever thread LoginManager reports from.
        this.handler = new Handler(activity.getMainLooper());
        LoginManager.getInstance(activity.getApplicationContext()).setListener(this);
    }

    public void setView(LoginCallback view) {
        this.view = view;
    }

    public void login(LoginType loginType) {
        Log.d(LOGIN_USER_PRESENTER_TAG, "login loginType=" + loginType);
        LoginManager.getInstance(activity.getApplicationContext()).loginWithThirdParty(activity, loginType);
    }

    public void detach() {
        view = null;
        LoginManager.getInstance(activity.getApplicationContext()).setListener(null);
    }

    @Override
    public void onLoginSuccess(final LoginType loginType,final int from,final UserInfo2 userInfo,final ToastModel toast) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The view is checked inside the posted task, so a detach that runs before the
                // task drops the result instead of calling a cleared view.
                if (null != view) {
                    view.onLoginSuccess(loginType,from,userInfo,toast);
                }
            }
        });
    }

    @Override
    public void onLoginError(final LoginType loginType,final int from,  final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The generic failure text is the fallback for codes other than 3, 8, 9 and 10;
                // the reason argument is never shown, the view receives this message instead.
                String errorMsg = activity.getString(R.string.yf_tv_login_fail);
                switch (from) {
                    // cancelled
                    case 3:
                        errorMsg = activity.getString(R.string.yf_tv_login_cancel);
                        break;
                    // client app not installed
                    case 8:
                        // Only QQ and WeChat get a specific text for code 8; code 8 with any other
                        // login type keeps the generic failure message.
                        switch (loginType) {
                            case QQ:
                                errorMsg = activity.getString(R.string.yf_tv_login_qq_none_client);
                                break;
                            case WeChat:
                                errorMsg = activity.getString(R.string.yf_tv_login_wechat_none_client);
                                break;
                            default:
                                break;
                        }
                        break;
                    // verify error
                    case 9:
                        errorMsg = activity.getString(R.string.yf_tv_login_verify_error);
                        break;
                    // register error
                    case 10:
                        errorMsg = activity.getString(R.string.yf_tv_login_register_error);
                        break;
                    default:
                        break;
                }
                if (null != view) {
                    view.onLoginError(loginType,from,errorMsg);
                }
            }
        });
    }

    /**
     * Unbind failures and logout events are ignored by this presenter.
     */
    @Override
    public void onUnbindFailure(LoginType type,int from, String reason) {
    }

    @Override
    public void onLogout(LoginType loginType) {
    }
}
