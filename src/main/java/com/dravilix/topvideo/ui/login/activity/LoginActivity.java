/*
 * Starts with a cancelled result and hosts a VerifyFragment whose submit goes to LoginManager,
 * while three buttons call the presenter's login by type. Results arrive through LoginCallback:
 * success sets RESULT_OK and finishes, and an error shows a toast and adjusts the fragment's
 * submit state.
 */
package com.dravilix.topvideo.ui.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.login.presenter.LoginCallback;
import com.dravilix.topvideo.core.login.presenter.LoginUserPresenter;
import com.dravilix.topvideo.ui.login.fragment.VerifyFragment;
import com.dravilix.topvideo.utils.ToastUtil;

/**
 * 登录：手机号+验证码（VerifyFragment）或微信、QQ、微博。登录成功后以 RESULT_OK 结束。
 */
public class LoginActivity extends BaseToolBarActivity implements View.OnClickListener,
        VerifyFragment.OnVerifySubmitListener, LoginCallback {
    private static final String TAG = "LoginActivity";
    /**
     * Verify type passed to VerifyFragment.newInstance; MobileBindActivity passes 2 instead.
     */
    private static final int VERIFY_TYPE_LOGIN = 1;
    private LoginUserPresenter presenter;
    private VerifyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_login);
        // Set first, so that any exit other than a successful login returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        presenter = new LoginUserPresenter(this);
        presenter.setView(this);
        // After recreation the fragment manager restores the old fragment, so it is looked up
        // rather than added twice, and its listener is set again below.
        if (savedInstanceState == null) {
            fragment = VerifyFragment.newInstance(VERIFY_TYPE_LOGIN, getString(R.string.yf_login));
            getSupportFragmentManager().beginTransaction().replace(R.id.login_verify_container, fragment).commit();
        } else {
            fragment = (VerifyFragment) getSupportFragmentManager().findFragmentById(R.id.login_verify_container);
        }
        fragment.setOnVerifySubmitListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
    }

    @Override
    public void onSubmit(String mobile, String verify) {
        // Mobile login goes straight to LoginManager rather than through the presenter used for
        // the other three types.
        LoginManager.getInstance(this).loginMobile(mobile, verify);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any other view id, so such a click starts no login.
        LoginType type = null;
        switch (v.getId()) {
            case R.id.login_wechat:
                type = LoginType.WeChat;
                break;
            case R.id.login_qq:
                type = LoginType.QQ;
                break;
            case R.id.login_weibo:
                type = LoginType.Weibo;
                break;
        }
        if (type != null) {
            presenter.login(type);
        }
    }

    @Override
    public void onLoginSuccess(LoginType type, int firstLogin, UserInfo2 userInfo, ToastModel model) {
        Log.d(TAG, "onLoginSuccess type: " + type);
        // LoginChecker calls onLogined only when it gets RESULT_OK and a user is present.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginError(LoginType type, int code, String msg) {
        Log.d(TAG, "onLoginError type: " + type + " code: " + code + " msg: " + msg);
        ToastUtil.createToast(this, msg, Toast.LENGTH_SHORT);
        // 验证码错误时标出验证码输入框；其余手机号登录失败可直接重试
        if (code == 9) {
            fragment.showCodeInputError();
        } else if (type == LoginType.Mobile) {
            fragment.setSubmitEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to LoginManager, whatever its request code.
        LoginManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops the fragment's countdown and detaches the presenter before the activity is
        // destroyed.
        fragment.stopCountDown();
        presenter.detach();
        super.onDestroy();
    }
}
