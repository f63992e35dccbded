// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): Renren handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class RenrenSsoHandler extends UMSsoHandler {
    private final Activity activity;
    private final String appId;
    private final String appKey;
    private final String appSecret;

    public RenrenSsoHandler(Activity activity, String appId, String appKey, String appSecret) {
        super(SHARE_MEDIA.RENREN);
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
