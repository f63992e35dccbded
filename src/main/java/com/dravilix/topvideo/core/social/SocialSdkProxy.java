/*
 * Wraps the ShareSDK library behind static calls keyed by the app's SocialPlatform enum. init must
 * run first; authorize, getUserInfo, removeAuth and share then turn the enum into a ShareSDK
 * Platform and start the action on it. Results arrive later through a ResultListener attached to
 * that Platform. It converts ShareSDK action codes and platforms back to this class's constants
 * and enum before calling the caller's OauthListener. For authorization and user-info results, the
 * token data kept in the platform's PlatformDb is packed into an OauthInfo and added to the result
 * map under AUTH_INFO_KEY.
 */
package com.dravilix.topvideo.core.social;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.CryptConfig;

import java.util.HashMap;

public class SocialSdkProxy {

    private static final String TAG = "SocialSdkProxy";
    /**
     * Action codes reported to OauthListener; each is a distinct power of two, and mapActionCode
     * reports 0 for a ShareSDK code it does not know.
     */
    public static final int ACTION_AUTHORIZE = 0x01;
    public static final int ACTION_REMOVE_AUTH = 0x02;
    public static final int ACTION_SHARE = 0x04;
    public static final int ACTION_GET_USER_INFO = 0x08;
    /**
     * Reported synchronously, before any SDK call, when the client check fails; errors from the
     * SDK itself are reported with code 0 instead.
     */
    public static final int ERROR_NOT_INSTALLED = -404;
    /**
     * Key read from PlatformDb in getOauthInfo to fill OauthInfo's union id.
     */
    public static final String UNION_ID_KEY = "unionid";
    private static String appName;

    /**
     * 授权和分享 相关信息
     */
    public static final String AUTH_INFO_KEY = "key_auth_info";

    /**
     * Starts ShareSDK with the configured key and closes its debug output unless DEBUG_ENABLED;
     * the other methods get their platforms from ShareSDK, so call this first.
     */
    public static void init(Context context) {
        Log.d(TAG, "init begin :");
        appName = context.getString(R.string.app_name);
        ShareSDK.initSDK(context, CryptConfig.secretKey2001);
        if (!CryptConfig.DEBUG_ENABLED) {
            ShareSDK.closeDebug();
        }
        Log.d(TAG, "init finish");
    }

    public static void release() {
    }

    /**
     * Returns false for a null or unmapped platform, otherwise the SDK's own validity check for
     * the stored authorization.
     */
    public static boolean isAuthValid(SocialPlatform authPlatform) {
        final Platform platform = toPlatform(authPlatform);
        Log.d(TAG, "doAuth authPlatform: " + authPlatform + " platform: " + platform);
        return platform != null && platform.isValid();
    }

    /**
     * A null or unmapped platform does nothing and the listener is never called. The
     * installed-client check applies only to the Wechat platform and reports its error
     * synchronously; otherwise the outcome arrives later through ResultListener.
     */
    public static void authorize(SocialPlatform authPlatform, OauthListener listener) {
        final Platform platform = toPlatform(authPlatform);
        Log.d(TAG, "doAuth authPlatform: " + authPlatform + " platform: " + platform);
        if (platform != null) {
            if ((platform instanceof Wechat) && !platform.isClientValid()) {
                Log.d(TAG, "share sharePlatform wechat not install");
                listener.onError(ACTION_AUTHORIZE, authPlatform, ERROR_NOT_INSTALLED);
            } else {
                ResultListener resultListener = new ResultListener(listener);
                // The listener is attached before starting the action so this call's result
                // reaches this call's OauthListener.
                platform.setPlatformActionListener(resultListener);
                platform.authorize();
            }
        }
    }

    /**
     * Same flow as authorize, but asks for the user's profile; showUser with a null account
     * targets the authorized user, and the completion gets OauthInfo attached because ShareSDK
     * code 8 maps to ACTION_GET_USER_INFO.
     */
    public static void getUserInfo(SocialPlatform authPlatform, OauthListener listener){
        final Platform platform = toPlatform(authPlatform);
        Log.d(TAG, "getUserInfo authPlatform: " + authPlatform + " platform: " + platform);
        if (platform != null) {
            if ((platform instanceof Wechat) && !platform.isClientValid()) {
                Log.d(TAG, "share sharePlatform wechat not install");
                listener.onError(ACTION_GET_USER_INFO, authPlatform, ERROR_NOT_INSTALLED);
            } else {
                ResultListener resultListener = new ResultListener(listener);
                platform.setPlatformActionListener(resultListener);
                platform.showUser(null);
            }
        }
    }

    /**
     * Completes synchronously: after removeAccount the listener, which may be null here, receives
     * ACTION_REMOVE_AUTH with a null map.
     */
    public static void removeAuth(SocialPlatform authPlatform, OauthListener listener) {
        final Platform platform = toPlatform(authPlatform);
        Log.d(TAG, "removeAuth authPlatform: " + authPlatform + " platform: " + platform);
        if (platform != null) {
            platform.removeAccount();
            if (listener != null) {
                listener.onCompleted(ACTION_REMOVE_AUTH, authPlatform, null);
            }
        }
    }

    /**
     * Returns silently when either argument is null. The installed-client check covers Wechat,
     * WechatMoments, WechatFavorite and QZone; QQ and Weibo go straight to share.
     */
    public static void share(SocialPlatform sharePlatform, Platform.ShareParams shareParams, OauthListener listener) {
        Log.d(TAG, "share sharePlatform: " + sharePlatform + " shareParams: " + shareParams);
        if (sharePlatform == null || shareParams == null) {
            return;
        }
        Platform wechatFavorite = toPlatform(sharePlatform);
        Log.d(TAG, "share sharePlatform: " + sharePlatform + " platform: " + wechatFavorite);
        if (wechatFavorite != null) {
            if (((wechatFavorite instanceof Wechat)
                    || (wechatFavorite instanceof WechatMoments)
                    || (wechatFavorite instanceof WechatFavorite)
                    || (wechatFavorite instanceof QZone))
                    && !wechatFavorite.isClientValid()) {
                Log.d(TAG, "share sharePlatform wechat not install");
                listener.onError(ACTION_SHARE, sharePlatform, ERROR_NOT_INSTALLED);
            } else {
                ResultListener resultListener = new ResultListener(listener);
                wechatFavorite.setPlatformActionListener(resultListener);
                wechatFavorite.share(shareParams);
            }
        }
    }

    /**
     * Maps WEBPAGE to 4 and VIDEO to 6; every other ShareType falls through to the initial 1.
     */
    private static int mapShareType(ShareType shareType){
        int type = 1;
        switch (shareType){
            case WEBPAGE:
                type = 4;
                break;
            case VIDEO:
                type = 6;
                break;
        }
        return type;
    }

    /**
     * Returns null for null input or any value without a case; the Weibo case falls into default,
     * which only breaks, so it still returns the SinaWeibo platform.
     */
    private static Platform toPlatform(SocialPlatform authPlatform) {
        Platform ret = null;
        if (authPlatform != null) {
            switch (authPlatform) {
                case Wechat:
                    ret = ShareSDK.getPlatform(Wechat.NAME);
                    break;
                case WechatMoments:
                    ret = ShareSDK.getPlatform(WechatMoments.NAME);
                    break;
                case WechatFavorite:
                    ret = ShareSDK.getPlatform(WechatFavorite.NAME);
                    break;
                case QQ:
                    ret = ShareSDK.getPlatform(QQ.NAME);
                    break;
                case QZONE:
                    ret = ShareSDK.getPlatform(QZone.NAME);
                    break;
                case Weibo:
                    ret = ShareSDK.getPlatform(SinaWeibo.NAME);
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Reverse of toPlatform by instanceof; any platform class not listed gives null, which is then
     * passed on to the OauthListener.
     */
    private static SocialPlatform toSocialPlatform(Platform platform) {
        SocialPlatform ret = null;
        if (platform != null) {
            if (platform instanceof Wechat) {
                ret = SocialPlatform.Wechat;
            } else if (platform instanceof WechatMoments) {
                ret = SocialPlatform.WechatMoments;
            } else if (platform instanceof WechatFavorite) {
                ret = SocialPlatform.WechatFavorite;
            } else if (platform instanceof QQ) {
                ret = SocialPlatform.QQ;
            } else if (platform instanceof QZone) {
                ret = SocialPlatform.QZONE;
            } else if (platform instanceof SinaWeibo) {
                ret = SocialPlatform.Weibo;
            }
        }
        return ret;
    }

    // ShareSDK 的 action 码转换为本类的 action 码
    private static int mapActionCode(int code) {
        // Unknown codes give 0, which matches no ACTION_ constant; for example code 9 becomes
        // ACTION_SHARE (4). ACTION_REMOVE_AUTH never comes from here, since removeAuth reports it
        // directly.
        int ret = 0;
        switch (code) {
            case 1:
                ret = ACTION_AUTHORIZE;
                break;
            case 8:
                ret = ACTION_GET_USER_INFO;
                break;
            case 9:
                ret = ACTION_SHARE;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Copies expiry, token, user id and union id out of the platform's PlatformDb; returns null
     * when the platform or its db is null.
     */
    private static OauthInfo getOauthInfo(Platform platform) {
        OauthInfo ret = null;
        if (platform != null) {
            PlatformDb db = platform.getDb();
            if (db != null) {
                ret = new OauthInfo();
                ret.setExpireTime(db.getExpiresIn());
                Log.d(TAG, "getOauthInfo data: " + db.exportData());
                ret.setToken(db.getToken());
                ret.setOauthId(db.getUserId());
                ret.setUnionId(db.get(UNION_ID_KEY));
            }
        }
        return ret;
    }

    /**
     * Receives the raw ShareSDK code, not the mapped one; codes 1 and 8 equal ACTION_AUTHORIZE and
     * ACTION_GET_USER_INFO, the same codes mapActionCode turns into those actions. A map is
     * created when the SDK supplied none, else the given map gets the extra entry.
     */
    private static HashMap<String, Object> attachAuthInfo(Platform platform, int action, HashMap<String, Object> hashMap) {
        Log.d(TAG, "transMap platform: " + platform + " action: " + action);
        if (action == ACTION_AUTHORIZE || action == ACTION_GET_USER_INFO) {
            OauthInfo oauthInfo = getOauthInfo(platform);
            Log.d(TAG, "transMap platform: " + platform + " oauthInfo: " + oauthInfo);
            if (oauthInfo != null) {
                if (hashMap == null) {
                    hashMap = new HashMap<>();
                }
                hashMap.put(AUTH_INFO_KEY, oauthInfo);
            }
        }
        return hashMap;
    }

    /**
     * Created fresh for each call that starts an SDK action; with a null OauthListener every
     * callback only logs.
     */
    private static class ResultListener implements PlatformActionListener {

        public OauthListener listener;

        public ResultListener(OauthListener listener) {
            this.listener = listener;
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            Log.d(TAG, "onComplete platform: " + platform + " action: " + action + " hashMap: " + hashMap);
            if (listener != null) {
                listener.onCompleted(mapActionCode(action), toSocialPlatform(platform), attachAuthInfo(platform, action, hashMap));
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Log.d(TAG, "onError platform: " + platform + " action: " + action
                    + " throwable: " + throwable);
            if (listener != null) {
                // The Throwable is only logged; callers get error code 0, which separates SDK
                // failures from ERROR_NOT_INSTALLED.
                listener.onError(mapActionCode(action), toSocialPlatform(platform), 0);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.d(TAG, "onCancel platform: " + platform + " action: " + action);
            if (listener != null) {
                listener.onCancel(mapActionCode(action), toSocialPlatform(platform));
            }
        }

    }
}
