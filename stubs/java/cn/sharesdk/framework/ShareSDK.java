// Stand-in for Mob ShareSDK (cn.sharesdk, not served): SDK set-up and the registry of platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {
    static Context context;
    static boolean debug = true;
    private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();

    /**
     * The appKey is ignored here; ShareSDK uses it as the app's key with its service.
     */
    public static synchronized void initSDK(Context ctx, String appKey) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (platforms.isEmpty()) {
            for (Platform p : new Platform[]{new Wechat(), new WechatMoments(), new WechatFavorite(),
                    new QQ(), new QZone(), new SinaWeibo()}) {
                platforms.put(p.getName(), p);
            }
        }
    }

    public static void closeDebug() {
        debug = false;
    }

    /** The platform of that name, or null before initSDK or for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        return platforms.get(name);
    }
}
