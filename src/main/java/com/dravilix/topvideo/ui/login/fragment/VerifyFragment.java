/*
 * Collects a phone number and a verification code, asks VerifyControl to send the code, and hands
 * the pair to a host-supplied listener on submit. Text watchers on both fields show or hide the
 * clear icons, reset the error backgrounds, and re-check the send and submit buttons against the
 * 11- and 6-character minimums. A successful send starts a 60-second countdown that reposts a
 * runnable every second and keeps the send button disabled. A failed send maps the server reason
 * to a loading-dialog message or an error dialog. Submit does nothing until the host registers an
 * OnVerifySubmitListener, and the host re-enables submit through setSubmitEnabled or the two error
 * methods.
 */
package com.dravilix.topvideo.ui.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.login.VerifyControl;
import com.dravilix.topvideo.core.login.api.result.VerifyResult;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.utils.LoadingDialogUtil;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.topvideo.utils.ToastUtil;

import io.github.telbevel.theme.ThemeUtils;

/**
 * 主要负责填写验证码
 */
public class VerifyFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "VerifyFragment";
    private static final String BUTTON_TEXT_KEY = "button_text";
    private static final String VERIFY_TYPE_KEY = "verify_type";
    /**
     * With 60000 ms and 1000 ms taken off per tick, the label shows 60 down to 1 over 60 ticks,
     * and the 61st run ends the countdown.
     */
    private static final int COUNT_DOWN_MS = 60 * 1000;
    /**
     * Both minimums are checked against the raw text length only, so any 11 characters count as a
     * phone number.
     */
    private static final int MIN_PHONE_LENGTH = 11;
    private static final int MIN_CODE_LENGTH = 6;

    /**
     * 初始的button text
     */
    private String buttonText;
    private int verifyType;
    private VerifyControl loginPresenter;

    /**
     * Remaining countdown time, reset to COUNT_DOWN_MS by each startCountDown.
     */
    private int countDownMillis = COUNT_DOWN_MS;

    /**
     * True from startCountDown until countDownRunnable reaches zero. While it is true,
     * updateSendButton leaves the label to the runnable and keeps send disabled.
     */
    private boolean counting = false;

    /**
     * Set on every send click, even offline, and never cleared here, so once a send has been tried
     * the idle label reads "resend".
     */
    private boolean sendClicked = false;

    private View rootView;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeView;
    private Button submitButton;
    private Toast toast;
    private View phoneClearView, codeClearView;
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                phoneClearView.setVisibility(View.VISIBLE);
            } else {
                phoneClearView.setVisibility(View.GONE);
            }
            updateSendButton();
            updateSubmitButton();
            // Typing in the phone field drops the red background set by a format error or by
            // showPhoneInputError.
            mobileLayout.setBackgroundDrawable(ThemeUtils.getDrawable(getActivity(), R.attr.user_login_input_bg));
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                codeClearView.setVisibility(View.VISIBLE);
            } else {
                codeClearView.setVisibility(View.GONE);
            }
            updateSubmitButton();
            // Editing the code clears the error background set by showCodeInputError.
            codeLayout.setBackgroundDrawable(ThemeUtils.getDrawable(getActivity(), R.attr.user_login_input_bg));
        }
    };
    /**
     * Assigned in initViews before the watchers are attached, so the watchers always see these
     * non-null.
     */
    private View mobileLayout;
    private View codeLayout;

    /**
     * The arguments go into a Bundle so they survive fragment recreation; onCreate reads them
     * back.
     */
    public static VerifyFragment newInstance(int verifyType, String buttonText) {
        Bundle args = new Bundle();
        args.putString(BUTTON_TEXT_KEY, buttonText);
        args.putInt(VERIFY_TYPE_KEY, verifyType);
        VerifyFragment fragment = new VerifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            buttonText = args.getString(BUTTON_TEXT_KEY);
            // Falls back to 2 only if the key is absent; the value is passed unchanged to
            // requestVerify.
            verifyType = args.getInt(VERIFY_TYPE_KEY, 2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in rootView because initViews looks up every child through it.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.yf_frag_verify, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up before the presenter, so a callback never reaches views that are still
        // null.
        initViews();
        initPresenter();
    }

    private void initViews() {
        mobileLayout = rootView.findViewById(R.id.mobile_layout);
        codeLayout = rootView.findViewById(R.id.code_layout);
        phoneEdit = (EditText) rootView.findViewById(R.id.yf_login_number_edit);
        codeEdit = (EditText) rootView.findViewById(R.id.yf_login_vertify_edit);
        sendCodeView = (TextView) rootView.findViewById(R.id.yf_login_send_verify);
        submitButton = (Button) rootView.findViewById(R.id.yf_complete_btn);
        phoneClearView = rootView.findViewById(R.id.yf_phone_txt_clear);
        codeClearView = rootView.findViewById(R.id.yf_verify_txt_clear);
        sendCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        phoneClearView.setOnClickListener(this);
        codeClearView.setOnClickListener(this);

        phoneEdit.addTextChangedListener(phoneWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
        // A null or empty buttonText keeps the label from the layout.
        if (!TextUtils.isEmpty(buttonText)) {
            submitButton.setText(buttonText);
        }
    }

    private void initPresenter() {
        loginPresenter = new VerifyControl(getContext());
        // loginCallback is a field initializer, so it is already non-null when registered here.
        loginPresenter.setListener(loginCallback);
    }

    /**
     * The first tick is posted through ThreadUtils.post; after that, countDownRunnable reposts
     * itself on the main handler every 1000 ms.
     */
    private void startCountDown() {
        Log.i(TAG, "countDown.");
        countDownMillis = COUNT_DOWN_MS;
        counting = true;
        ThreadUtils.post(countDownRunnable);
    }

    private void updateSendButton() {
        // During a countdown the runnable owns the label, so it is only reset here when idle.
        if (!counting) {
            //改为重发的情况有两种，要么手动点击过发送，要么倒计时结束
            if (sendClicked) {
                sendCodeView.setText(R.string.yf_tv_login_resend);
            } else {
                sendCodeView.setText(R.string.yf_tv_send_verify);
            }
        }
        // For example, a 10-character number keeps send disabled, while 11 characters enable it
        // unless a countdown is running.
        if (counting || phoneEdit.getText().toString().length() < MIN_PHONE_LENGTH) {
            sendCodeView.setEnabled(false);
        } else {
            sendCodeView.setEnabled(true);
        }
    }

    private void updateSubmitButton() {
        // Both fields must meet their minimums: a phone of 11 and a code of 5 characters still
        // leaves submit disabled.
        if (phoneEdit.getText().toString().length() < MIN_PHONE_LENGTH
                || codeEdit.getText().toString().length() < MIN_CODE_LENGTH) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_phone_txt_clear:
                // Clearing the text fires the watcher, which hides the clear icon and re-checks
                // the buttons.
                phoneEdit.setText("");
                break;
            case R.id.yf_verify_txt_clear:
                codeEdit.setText("");
                break;
            case R.id.yf_login_send_verify:
                // Set before the network check, so the next updateSendButton shows "resend" even
                // if this attempt fails or is skipped offline.
                sendClicked = true;
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    // Disabled at once to block double sends. On failure the callback's
                    // updateSendButton decides again; on success counting keeps it off.
                    sendCodeView.setEnabled(false);
                    LoadingDialogUtil.show(getActivity(), getString(R.string.yf_tv_login_send_code));
                    loginPresenter.requestVerify(verifyType, phoneEdit.getText().toString());
                } else {
                    showToast(getString(R.string.yf_no_net));
                }
                break;
            case R.id.yf_complete_btn:

                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    // Without a listener the click does nothing and submit stays enabled.
                    if (submitListener != null) {
                        // Disabled until the host re-enables it with setSubmitEnabled,
                        // showPhoneInputError or showCodeInputError.
                        submitButton.setEnabled(false);
                        submitListener.onSubmit(phoneEdit.getText().toString(), codeEdit.getText().toString());
                    }
                } else {
                    showToast(getString(R.string.yf_no_net));
                }
                break;
        }
    }


    /**
     * Lets the host turn submit back on after it has handled a submit.
     */
    public void setSubmitEnabled(boolean isEnabled) {
        submitButton.setEnabled(isEnabled);
    }

    private VerifyControl.VerifyListener loginCallback = new VerifyControl.VerifyListener() {
        @Override
        public void onVerifyResult(final boolean isSuccess, final VerifyResult result) {
            // The result is handed to ThreadUtils.post before any view or dialog is touched.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onCallback result:" + String.valueOf(result));
                    if (isSuccess) {
                        // On success the dialog shows the success text and closes, and the
                        // countdown starts with counting set to true.
                        LoadingDialogUtil.updateAndDismiss(getString(R.string.yf_tv_login_send_success));
                        startCountDown();
                    } else {
                        // Reason strings are matched exactly; "ERR.FORMART" also turns the phone
                        // field red until it is edited again.
                        if ("ERR.FORMART".equals(result.reason)) {
                            LoadingDialogUtil.updateAndDismiss(getString(R.string.yf_tv_login_phone_error));
                            mobileLayout.setBackgroundDrawable(ThemeUtils.getDrawable(getActivity(), R.attr.user_login_error_input));
                        } else if ("ERROR_AGAIN".equals(result.reason)) {
                            LoadingDialogUtil.updateAndDismiss(getString(R.string.yf_tv_login_repeat_vertify_error));
                        } else if ("ERROR_NETWORK".equals(result.reason)) {
                            LoadingDialogUtil.updateAndDismiss(getString(R.string.yf_topv_no_net));
                        } else if ("ERR.EXITSMOBILE".equals(result.reason)) {
                            // This branch dismisses the loading dialog itself inside
                            // showBindUsedDialog instead of calling updateAndDismiss.
                            showBindUsedDialog();
                        } else {
                            LoadingDialogUtil.updateAndDismiss(result.reason);
                        }
                        // counting is still false here, so send is re-enabled whenever the phone
                        // text has at least 11 characters.
                        updateSendButton();
                    }
                }
            });
        }
    };
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countDownMillis > 0) {
                // The argument is whole seconds left: 60000 / 1000 gives 60 on the first tick.
                sendCodeView.setText(getString(R.string.yf_tv_login_resend_count_down, countDownMillis / 1000));
                countDownMillis -= 1000;
                ThreadUtils.getMainHandler().postDelayed(this, 1000);
            } else {
                // Ends the countdown; updateSendButton then restores the idle label and enables
                // send if the number is long enough.
                counting = false;
                updateSendButton();
            }
        }
    };

    private void showBindUsedDialog() {
        LoadingDialogUtil.dismiss();
        DialogHelper.DialogParams params = new DialogHelper.DialogParams();
        // An information dialog telling the user the number is already bound, with a single
        // acknowledge button.
        params.setNegativeText(getString(R.string.yf_bind_had_used)).setRecommendText(getString(R.string.i_know)).setDismissOnClick(true);
        // A NullPointerException from dialog creation is printed rather than thrown, so the phone
        // field is still marked as an error.
        try {
            DialogHelper.create(getActivity(), params);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        showPhoneInputError();
    }

    /**
     * Called by the host after a rejected code; the red background lasts until the code field is
     * next edited.
     */
    public void showCodeInputError() {
        submitButton.setEnabled(true);
        codeLayout.setBackgroundDrawable(ThemeUtils.getDrawable(getActivity(), R.attr.user_login_error_input));
    }

    public void showPhoneInputError() {
        submitButton.setEnabled(true);
        mobileLayout.setBackgroundDrawable(ThemeUtils.getDrawable(getActivity(), R.attr.user_login_error_input));
    }


    /**
     * Removes only pending ticks from the main handler; counting and countDownMillis are left as
     * they are.
     */
    public void stopCountDown() {
        ThreadUtils.getMainHandler().removeCallbacks(countDownRunnable);
    }

    private void showToast(String text) {
        // Any previous toast is cancelled first, so only the latest message stays.
        if (toast != null) {
            toast.cancel();
        }
        toast = ToastUtil.createToast(getActivity(), text, Toast.LENGTH_LONG);
    }

    /**
     * Receives the phone and code text exactly as typed.
     */
    public interface OnVerifySubmitListener {
        void onSubmit(String mobile, String verify);
    }

    private OnVerifySubmitListener submitListener;

    public void setOnVerifySubmitListener(OnVerifySubmitListener listener) {
        submitListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes sure no loading dialog stays on screen after the fragment is destroyed.
        LoadingDialogUtil.dismiss();
    }
}
