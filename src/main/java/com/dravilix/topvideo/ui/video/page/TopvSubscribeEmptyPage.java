/*
 * Empty-state view for the subscribe tabs. It inflates a layout holding a tip text and one button.
 * The wording for both comes from the login state: a login prompt when logged out, a follow prompt
 * when logged in. The text is chosen once at construction, so refreshText must be called again
 * after the login state changes; TopvSubscribePage does this from its login broadcast receiver. A
 * button click only forwards the view to the registered listener, which decides the action.
 */
package com.dravilix.topvideo.ui.video.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.login.LoginManager;

/**
 * 订阅页面的空白页，根据登录状态显示登录或关注的提示
 */
public class TopvSubscribeEmptyPage extends LinearLayout implements View.OnClickListener{
    private TextView tipText;
    private Button actionButton;
    private OnButtonClickListener clickListener;

    public TopvSubscribeEmptyPage(Context context) {
        this(context, null);
    }

    public TopvSubscribeEmptyPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopvSubscribeEmptyPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // so rootView is this view itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.yf_topv_subscribe_empty_view, this);
        tipText = (TextView) ButterKnife.findById(rootView, R.id.yf_empty_tip);
        actionButton = (Button) ButterKnife.findById(rootView, R.id.yf_empty_button);
        actionButton.setOnClickListener(this);
        refreshText();
    }

    public void refreshText() {
        // Uses the application context for the LoginManager lookup rather than the view's context.
        if (!LoginManager.getInstance(getContext().getApplicationContext()).isLoggedIn()) {
            tipText.setText(R.string.yf_subscribe_goto_login_tip);
            actionButton.setText(R.string.yf_subscribe_goto_login);
        } else {
            tipText.setText(R.string.yf_subscribe_goto_follow_tip);
            actionButton.setText(R.string.yf_subscribe_goto_follow);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving before setOnButtonClickListener are ignored.
        if (clickListener != null) {
            clickListener.onButtonClick(v);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        clickListener = listener;
    }

    public interface OnButtonClickListener {
        void onButtonClick(View view);
    }
}
