/*
 * Classifies URL strings by their prefix and turns them into Intents. http and https links become
 * a custom BROWSER action carrying the URL as rewritten by ApiRequestHelper.buildUrl, and any
 * other string becomes an ACTION_VIEW intent on its parsed Uri. openUrl builds and starts such an
 * intent, reporting success as a boolean.
 */
package com.dravilix.topvideo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.api.ApiRequestHelper;

/**
 * 处理url, scheme, 转换等
 */
public class SchemeHandler {

    private static final String TAG = "SchemeHandler";

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    public static final String FILE_PREFIX = "file://";


    /**
     * A launch scheme string and a set of parameter-name constants; this class declares them but
     * reads none of them.
     */
    public final static String LAUNCH_SCHEME = "yftv://launch";
    public final static String SWITCH_CHANNEL = "switchchannel";
    public final static String GO_TO_TAB = "gototab";
    public final static String SHOW_INPUT = "show_input";
    public final static String URL = "url";
    public final static String TITLE = "title";
    public final static String ID = "id";
    public final static String USER_ID = "userid";
    public final static String NICK = "nick";
    public final static String AVATAR = "avatar";
    public final static String MD = "md";
    public final static String PIC = "pic";
    public final static String DURATION = "duration";
    public final static String TYPE = "type";
    public final static String FLID = "flid";
    public final static String PAGE = "page";
    public final static String PAGE_ID = "pageid";
    public final static String PUSH_WAY = "pushway";
    public final static String WAY = "way";
    public final static String CID = "cid";
    public final static String TAB = "tab";
    public final static String STAT_SRC = "stat_src";

    public final static String SID = "sid";
    public final static String MODULE_ID = "module_id";
    public final static String DESC_ENABLE = "desc_enable";

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX));
    }

    public static boolean isFileUrl(String url) {
        return url != null && url.startsWith(SchemeHandler.FILE_PREFIX);
    }

    public static Intent createIntent(Context context, String url) {
        // A null or empty url yields null rather than an intent.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Intent intent;
        Log.d(TAG, "createIntent url:" + url);
        if (SchemeHandler.isHttpUrl(url)) {
            // Web links stay inside the app: the BROWSER action intent carries the rewritten URL
            // in "topv_url" plus a "browser_caller" extra.
            intent = new Intent("com.dravilix.topv.BROWSER");
            intent.putExtra("topv_url", ApiRequestHelper.buildUrl(context, url));
            intent.putExtra("browser_caller", 1);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        return intent;
    }

    /**
     * Returns false for a null context or empty url, and also when startActivity throws, for
     * example when no activity can handle the intent; the exception itself is swallowed.
     */
    public static boolean openUrl(Context context, String url) {
        if (context != null && !StringUtils.isEmpty(url)) {
            Intent intent = createIntent(context, url);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

}
