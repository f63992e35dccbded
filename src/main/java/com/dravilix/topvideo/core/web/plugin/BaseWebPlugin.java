/*
 * Page-facing bridge, exposed as BaseWebPlugin, that returns a dynamic key and the encrypted user
 * info, and lets the page close, refresh, retitle, or open a new web view. The two getters work on
 * their own using the stored Context. Every other method forwards to the BaseWebCallback and does
 * nothing when that callback is null. Text arriving from the page is URL-decoded before the
 * callback sees it.
 */
package com.dravilix.topvideo.core.web.plugin;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.web.WebUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BaseWebPlugin extends BasePlugin {

    public static final String JS_NAME = "BaseWebPlugin";

    /**
     * Template with two %s slots, filled in order with a uid and a user_id.
     */
    public static final String GET_USER_INFO_STR = "{ \"uid\":\"%s\", \"user_id\": \"%s\"}";

    private static final String TAG = "BaseWebJavaScript";

    /**
     * Template for a javascript: URL that hands a value to the page's postUserInfo function inside
     * single quotes.
     */
    private static final String POST_USER_INFO_CALLBACK = "javascript:postUserInfo('%s');";

    private BaseWebCallback callback;

    private Context context;

    public BaseWebPlugin(Context context, BaseWebCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @JavascriptInterface
    public String getDynamicKey() {
        Log.d(TAG, "getDynamicKey");
        String key = ApiRequestHelper.getDynamicKey(context);
        // Logs only whether a key was obtained, not the key itself.
        Log.d(TAG, "getDynamicKey key obtained: " + (key != null));
        return key;
    }

    @JavascriptInterface
    public String getUserInfo() {
        Log.d(TAG, "getUserInfo mContext:" + context);
        String userInfo = null;
        try {
            // Any exception from building or encrypting is caught and logged, and the page then
            // receives null.
            userInfo = WebUtils2.getEncryptedUserInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getUserInfo userInfo: " + userInfo);
        return userInfo;
    }

    @JavascriptInterface
    public void closeWeb() {
        Log.d(TAG, "closeWeb");
        if (callback != null) {
            callback.onClose();
        }
    }

    @JavascriptInterface
    public void refreshWeb() {
        Log.d(TAG, "refreshWeb");
        if (callback != null) {
            callback.onRefresh();
        }
    }

    @JavascriptInterface
    public void openNewWeb(String url, int needToken) {
        if (callback != null) {
            try {
                // The URL is decoded before use, while needToken is passed through unchanged.
                final String decodedUrl = URLDecoder.decode(url, "utf-8");
                callback.onOpenNewWeb(decodedUrl, needToken);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void setWebviewTitle(String title) {
        Log.d(TAG, "setTitle title=" + title);
        if (callback != null) {
            try {
                // For example, "Hello%20World" reaches onTitleSet as "Hello World".
                final String decodedTitle = URLDecoder.decode(title, "utf-8");
                callback.onTitleSet(decodedTitle);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public interface BaseWebCallback {

        void onClose();

        void onTitleSet(String title);

        void onRefresh();

        void onOpenNewWeb(String url, int needToken);

        void onLoadUrl(String url);
    }

}
