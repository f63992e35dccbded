/*
 * Base class for the share panel activities. onCreate reads the share payload from the launching
 * intent, builds a ShareDispatcher, then calls the applyTheme and initLayout hooks so a subclass
 * can build its views. A subclass calls share with a platform, which writes that platform onto the
 * payload and hands the payload to the dispatcher. Every completion, error or cancel callback logs
 * the result and closes the panel, and onDestroy releases the dispatcher.
 */
package com.dravilix.topvideo.ui.share.activity;

import android.os.Bundle;
import android.view.View;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.social.OauthListener;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareDispatcher;
import com.dravilix.topvideo.core.social.SocialPlatform;

import java.util.HashMap;

/**
 * 分享面板基类，处理分享逻辑，需要子类处理布局,{@link #sharePrepareInfo},{@link #socialShare}初始化在{@link #onCreate(Bundle)}之后，所以初始化完成之后可以安全的使用这些变量
 */
public abstract class AbsSharePanelActivity extends BaseThemeActivity implements View.OnClickListener, OauthListener {

    private static final String TAG = "AbsSharePanelActivity";

    protected SharePrepareInfo sharePrepareInfo;
    protected ShareDispatcher socialShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra there is nothing to share, so the activity finishes before the
        // dispatcher or layout exist. That early return is why onDestroy checks socialShare for
        // null.
        sharePrepareInfo = getIntent().getParcelableExtra("KEY_SHARE_CONTENT");
        if (sharePrepareInfo == null) {
            finish();
            return;
        }
        socialShare = new ShareDispatcher(this, this);
        // These hooks run only after both fields are set, so initLayout can use them.
        applyTheme();
        initLayout();
    }

    protected void applyTheme() {
    }

    protected abstract void initLayout();

    protected void dismiss() {
        finish();
    }

    protected void share(SocialPlatform platform) {
        // The platform is written into the same payload object each time, so a later share
        // replaces the earlier choice.
        sharePrepareInfo.platform = platform;
        socialShare.share(sharePrepareInfo);
    }

    // /////////////////////////////////// 分享操作回调方法 ///////////////////////////////////////////

    @Override
    public void onCompleted(int action, SocialPlatform platform, HashMap<String, Object> userData) { // callback
        Log.d(TAG, "onCompleted platform: " + platform + " action: " + action + " map: " + userData);
        finish();
    }

    @Override
    public void onError(int action, SocialPlatform platform, int ecode) {
        Log.d(TAG, "onError platform: " + platform + " errorCode: " + ecode + " action: " + action);
        finish();
    }

    @Override
    public void onCancel(int action, SocialPlatform platform) {
        Log.d(TAG, "onCancel platform: " + platform + " action: " + action);
        finish();
    }

    // /////////////////////////////////// 分享操作回调方法 ///////////////////////////////////////////

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (socialShare != null) {
            socialShare.release();
        }
    }
}
