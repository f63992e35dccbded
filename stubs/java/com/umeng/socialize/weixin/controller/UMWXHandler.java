// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): WeChat handler, for friends or,
// with setToCircle(true), for moments.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private final Activity activity;
    private final String appId;
    private final String appSecret;
    private boolean toCircle;

    public UMWXHandler(Activity activity, String appId, String appSecret) {
        super(SHARE_MEDIA.WEIXIN);
        this.activity = activity;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    public SHARE_MEDIA getTargetMedia() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
