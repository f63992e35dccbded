// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): the base of the per-platform
// sign-on handlers.
// No platform client runs here, so no authorization is started and a result that comes back has no one
// waiting for it.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private static final String TAG = "UMSsoHandler";
    private static final int REQUEST_CODE_BASE = 5650;

    private final SHARE_MEDIA targetMedia;

    protected UMSsoHandler(SHARE_MEDIA targetMedia) {
        this.targetMedia = targetMedia;
    }

    public SHARE_MEDIA getTargetMedia() {
        return targetMedia;
    }

    public int getRequestCode() {
        return REQUEST_CODE_BASE + targetMedia.ordinal();
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "authorizeCallBack " + targetMedia + " requestCode=" + requestCode + " resultCode=" + resultCode);
    }
}
