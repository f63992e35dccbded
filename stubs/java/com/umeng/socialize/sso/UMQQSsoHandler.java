// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): QQ handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
    protected final Activity activity;
    protected final String appId;
    protected final String appKey;
    private String targetUrl;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        this(SHARE_MEDIA.QQ, activity, appId, appKey);
    }

    UMQQSsoHandler(SHARE_MEDIA media, Activity activity, String appId, String appKey) {
        super(media);
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
