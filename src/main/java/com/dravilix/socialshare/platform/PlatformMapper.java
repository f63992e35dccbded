package com.dravilix.socialshare.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The share screens number the platforms 100 to 107; this maps them to the SDK's platforms.
 * SMS (106) and copy link (107) have no SDK platform.
 */
public class PlatformMapper {
    public static final int WEIXIN = 100;
    public static final int WEIXIN_CIRCLE = 101;
    public static final int QQ = 102;
    public static final int SINA = 103;
    public static final int QZONE = 104;
    public static final int RENREN = 105;
    public static final int SMS = 106;
    public static final int COPY_LINK = 107;

    /**
     * @return the platform, or null for a value without one
     */
    public static SHARE_MEDIA toShareMedia(int platformValue) {
        switch (platformValue) {
            case WEIXIN:
                return SHARE_MEDIA.WEIXIN;
            case WEIXIN_CIRCLE:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case QQ:
                return SHARE_MEDIA.QQ;
            case SINA:
                return SHARE_MEDIA.SINA;
            case QZONE:
                return SHARE_MEDIA.QZONE;
            case RENREN:
                return SHARE_MEDIA.RENREN;
            default:
                return null;
        }
    }

    /**
     * @return the platform value, or 0 for a platform the screens do not know
     */
    public static int toPlatformValue(SHARE_MEDIA media) {
        if (media == null) {
            return 0;
        }
        switch (media) {
            case WEIXIN:
                return WEIXIN;
            case WEIXIN_CIRCLE:
                return WEIXIN_CIRCLE;
            case QQ:
                return QQ;
            case SINA:
                return SINA;
            case QZONE:
                return QZONE;
            case RENREN:
                return RENREN;
            default:
                return 0;
        }
    }

    /**
     * Opens the messaging app with the text filled in.
     */
    public static void shareBySms(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app on the device handles SMS
        }
    }
}
