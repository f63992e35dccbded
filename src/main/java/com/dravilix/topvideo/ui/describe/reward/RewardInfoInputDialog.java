/*
 * Collects a mobile number and an account string for a reward, prefilled from SettingHelper and
 * written back there on confirm. onCreate inflates the layout, wires both buttons to onClick and
 * then loads the stored values. onClick sends the right button to onConfirm and the left button to
 * onCancel. Confirm checks the mobile number, saves both fields, shows a confirmation view, and
 * one second later reports to the listener, hides the keyboard and dismisses. Cancel needs two
 * taps, counted in clickCount, before it calls onAbandon and closes.
 */
package com.dravilix.topvideo.ui.describe.reward;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dravilix.base.utils.KeyboardUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.setting.SettingHelper;

public class RewardInfoInputDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "RewardInfoInputDialog";
    /**
     * Minimum length for the mobile field; a 10-digit entry fails the length check, while 11 or
     * more characters pass it.
     */
    private static final int MOBILE_MIN_LENGTH = 11;
    /**
     * Time in milliseconds that okView stays visible before the listener is told and the dialog
     * closes.
     */
    private static final int DELAY_MILLIS = 1000;
    private EditText mobileEdit, zfbEdit;
    private Button leftButton, rightButton;
    /**
     * Counts taps on the left button; 0 means the abandon prompt has not been shown yet.
     */
    private int clickCount = 0;
    private View okView;
    private RewardInfoInputDialog.OnRewardInfoListener listener;

    public RewardInfoInputDialog(Context context, RewardInfoInputDialog.OnRewardInfoListener listener) {
        super(context, R.style.TopvDialogTheme);
        this.listener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_dialog_reward_info_input);
        initViews();
        initData();
    }

    private void initViews() {
        mobileEdit = (EditText) findViewById(R.id.yf_reward_info_input_mobile);
        zfbEdit = (EditText) findViewById(R.id.yf_reward_info_input_zfb);
        rightButton = (Button) findViewById(R.id.yf_reward_info_input_right_btn);
        rightButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.yf_reward_info_input_left_btn);
        leftButton.setOnClickListener(this);
        okView = findViewById(R.id.yf_reward_info_input_ok);
        // okView stays hidden until a confirm passes validation.
        okView.setVisibility(View.GONE);
    }

    private void initData() {
        // Restarts the two-tap cancel sequence whenever the content is built.
        clickCount = 0;
        String mobile = SettingHelper.getUserMobile(getContext());
        mobileEdit.setText(mobile);
        String zfbAccount = SettingHelper.getZfbAccount(getContext());
        zfbEdit.setText(zfbAccount);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.yf_reward_info_input_left_btn:
            onCancel();
            break;
        case R.id.yf_reward_info_input_right_btn:
            onConfirm();
            break;
        default:
            break;
        }
    }

    private void onConfirm() {
        final String mobile = mobileEdit.getText().toString();
        // An empty, non-numeric or too-short number sets an inline error and returns without
        // saving or closing; longer numbers are accepted, and the account field is not checked at
        // all.
        if(StringUtils.isEmpty(mobile) || !StringUtils.isNumeric(mobile) || mobile.length() < MOBILE_MIN_LENGTH) {
            mobileEdit.setError(getContext().getString(R.string.yf_reward_info_input_mobile_error));
            return;
        }
        // Both values are captured as finals now, so the delayed task reports the text as it was
        // at confirm time, even if the fields are edited during the delay.
        final String zfbAccount = zfbEdit.getText().toString();
        // saveInfo reads the fields again itself, which still hold the same values at this point.
        saveInfo();
        okView.setVisibility(View.VISIBLE);
        // Show the confirmation view briefly before reporting and closing
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no listener, the dialog still closes after the delay.
                if (listener != null) {
                    listener.onSubmit(mobile, zfbAccount);
                }
                // Each keyboard call has its own try block, so a failure is printed and the
                // dismiss below still runs.
                try{
                    KeyboardUtils.hideSoftInput(mobileEdit, getContext());
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    KeyboardUtils.hideSoftInput(zfbEdit, getContext());
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The dialog may already have been closed during the one-second delay; dismiss is
                // skipped in that case.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, DELAY_MILLIS);
    }

    private void onCancel() {
        // The first tap only asks for confirmation, the second one abandons
        if (clickCount == 0) {
            // The relabelled red button is the prompt. It is not restored afterwards, so the
            // dialog stays in the confirm state.
            leftButton.setText(R.string.yf_reward_info_input_abandon_confirm);
            leftButton.setTextColor(getContext().getResources().getColor(R.color.yf_red));
            clickCount++;
        } else {
            // clickCount only ever goes from 0 to 1, so every tap after the first lands here.
            if (listener != null) {
                listener.onAbandon();
            }

            try{
                KeyboardUtils.hideSoftInput(mobileEdit, getContext());
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                KeyboardUtils.hideSoftInput(zfbEdit, getContext());
            }catch (Exception e){
                e.printStackTrace();
            }

            // Unlike confirm, abandoning closes immediately, with no delay.
            dismiss();
        }
    }

    /**
     * Writes whatever the two fields hold; onConfirm calls it only after the mobile check passes.
     */
    private void saveInfo() {
        String mobile = mobileEdit.getText().toString();
        String zfbAccount = zfbEdit.getText().toString();
        SettingHelper.setUserMobile(getContext(), mobile);
        SettingHelper.setZfbAccount(getContext(), zfbAccount);
    }

    /**
     * onSubmit receives the checked mobile number and the unchecked account text, which may be
     * empty.
     */
    public interface OnRewardInfoListener {
        public void onAbandon();
        public void onSubmit(String phone, String alipayAccount);
    }
}
