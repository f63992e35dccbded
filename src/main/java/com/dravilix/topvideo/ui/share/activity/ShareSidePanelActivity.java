/*
 * Share panel that sits against the right edge of the screen. initLayout inflates the side layout,
 * sizes the window into a full-height strip of fixed width, and sends every button's clicks to
 * onClick. onClick maps each button id to a social platform and passes it to the base class's
 * share, whose callbacks close the panel when the share ends. The cancel button only dismisses.
 */
package com.dravilix.topvideo.ui.share.activity;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.social.SocialPlatform;

import io.github.telbevel.theme.ActivityTheme;

/**
 * 侧向面板（分享面板），布局文件为 [<code>R.layout.yf_ss_sharedialog_right</code>]。
 */
public class ShareSidePanelActivity extends AbsSharePanelActivity implements View.OnClickListener {

    @Override
    protected void initLayout() {
        // The content view must be set first, because the findViewById calls in bindClickListeners
        // only find views after the layout is inflated.
        setContentView(R.layout.yf_ss_sharedialog_right);
        configureWindow();
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.yf_ss_btn_wechat).setOnClickListener(this);
        findViewById(R.id.yf_ss_btn_wechatcircle).setOnClickListener(this);
        findViewById(R.id.yf_ss_btn_wechat_favorite).setOnClickListener(this);
        findViewById(R.id.yf_ss_btn_qq).setOnClickListener(this);
        findViewById(R.id.yf_ss_btn_sina).setOnClickListener(this);
        findViewById(R.id.yf_ss_btn_qzone).setOnClickListener(this);
        findViewById(R.id.yf_ss_btn_sms).setOnClickListener(this);
        findViewById(R.id.yf_ss_btn_link).setOnClickListener(this);
        findViewById(R.id.yf_ss_btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel is handled before the switch, and any id not listed below is ignored.
        if (sharePrepareInfo == null || v.getId() == R.id.yf_ss_btn_cancel) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.yf_ss_btn_wechat:
                share(SocialPlatform.Wechat);
                break;
            case R.id.yf_ss_btn_wechatcircle:
                share(SocialPlatform.WechatMoments);
                break;
            case R.id.yf_ss_btn_qq:
                share(SocialPlatform.QQ);
                break;
            case R.id.yf_ss_btn_sina:
                share(SocialPlatform.Weibo);
                break;
            case R.id.yf_ss_btn_qzone:
                share(SocialPlatform.QZONE);
                break;
            case R.id.yf_ss_btn_sms:
                share(SocialPlatform.SMS);
                break;
            case R.id.yf_ss_btn_link:
                share(SocialPlatform.LINK);
                break;
            case R.id.yf_ss_btn_wechat_favorite:
                share(SocialPlatform.WechatFavorite);
                break;
        }
    }

    @Override
    protected void setDeleteListener(ActivityTheme delegate) {
        // Gives the theme delegate two styles, one for day and one for night.
        delegate.setThemes(new int[]{
                R.style.Theme_SocialShareSide_Day,
                R.style.Theme_SocialShareSide_Night
        });
    }

    // 配置 window
    protected void configureWindow() {
        Window w = getWindow();
        // The window clings to the right edge and stretches vertically. Its width comes from a
        // dimension resource and its height fills the parent.
        w.setGravity(Gravity.FILL_VERTICAL | Gravity.RIGHT);
        WindowManager.LayoutParams wlp = w.getAttributes();
        wlp.width = getResources().getDimensionPixelSize(R.dimen.yf_ss_right_panel_width);
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Changes made to the attributes object take effect only once they are written back here.
        w.setAttributes(wlp);
    }
}
