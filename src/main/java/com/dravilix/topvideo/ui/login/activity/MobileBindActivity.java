/*
 * Hosts a VerifyFragment for binding; on submit it keeps the mobile number and asks
 * MobileBindControl to bind it with the current session. onBindResult finishes on success with
 * RESULT_OK and a JSON BaseResult in the bind_mobile extra. On failure it shows a toast and either
 * marks the code field or re-enables submit.
 */
package com.dravilix.topvideo.ui.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.MobileBindControl;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.ui.login.fragment.VerifyFragment;
import com.dravilix.topvideo.utils.ToastUtil;

/**
 * 绑定手机号：用验证码把手机号绑定到当前账号，成功后以 RESULT_OK 结束，并带回结果（bind_mobile）。
 */
public class MobileBindActivity extends BaseToolBarActivity implements VerifyFragment.OnVerifySubmitListener,
        MobileBindControl.Callback {
    private static final String TAG = "MobileBindActivity";
    /**
     * Verify type for binding; LoginActivity uses 1.
     */
    private static final int VERIFY_TYPE_BIND = 2;

    private MobileBindControl bindControl;
    private String mobile;
    private VerifyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_mobile_bind);
        // Any exit other than a successful bind returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        bindControl = new MobileBindControl(this);
        bindControl.setCallback(this);
        if (savedInstanceState == null) {
            fragment = VerifyFragment.newInstance(VERIFY_TYPE_BIND, getString(R.string.yf_bind_mobile));
            getSupportFragmentManager().beginTransaction().replace(R.id.bind_verify_container, fragment).commit();
        } else {
            fragment = (VerifyFragment) getSupportFragmentManager().findFragmentById(R.id.bind_verify_container);
        }
        fragment.setOnVerifySubmitListener(this);
    }

    @Override
    public void onSubmit(String mobile, String verify) {
        // Kept because onBindResult receives no number, yet must pass the bound one to
        // LoginManager.
        this.mobile = mobile;
        bindControl.bindMobile(mobile, verify, SessionManager.getInstance(this).getSession(true));
    }

    @Override
    public void onBindResult(boolean isSuc, String reason) {
        Log.d(TAG, "onBindResult isSuc: " + isSuc + " reason: " + reason);
        if (isSuc) {
            // Records the number from the last submit.
            LoginManager.getInstance(this).updateMobile(mobile);
            // the browser hands this answer on to its page (bindMobileResult)
            BaseResult result = new BaseResult();
            result.ok = true;
            result.reason = reason;
            // The extra holds the BaseResult that JacksonUtils serialized, with ok set to true and
            // the reason from the callback.
            setResult(RESULT_OK, new Intent().putExtra("bind_mobile", JacksonUtils.shareJacksonUtils().parseObj2Json(result)));
            finish();
        } else {
            ToastUtil.createToast(this, R.string.yf_bind_mobile_failed, Toast.LENGTH_SHORT);
            // VerifyFragment leaves submit disabled until its host answers
            if (MobileBindControl.MobileBindErrors.ERR_VERIFY.equals(reason)) {
                // Only the ERR_VERIFY reason marks the code field; any other reason, null
                // included, re-enables submit.
                fragment.showCodeInputError();
            } else {
                fragment.setSubmitEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // No presenter is used here, so only the countdown needs stopping.
        fragment.stopCountDown();
        super.onDestroy();
    }
}
