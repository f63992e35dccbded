/*
 * Lets page JavaScript, under the name AppOpenPlugin, ask the app to check login, open the client
 * login, open a topic, bind a mobile number, report a session error, or return the user id. Each
 * bridge method forwards to the AppOpenCallback given at construction. When that callback is null,
 * each method does nothing, or returns null for the user id. The static helpers build javascript:
 * URLs that pass results back to the page by calling its checklogin or bindMobileResult functions.
 */
package com.dravilix.topvideo.core.web.plugin;

import android.webkit.JavascriptInterface;

import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.web.model.CheckLoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AppOpenPlugin extends BasePlugin {

    public static final String JS_NAME = "AppOpenPlugin";

    public final static String TAG = "AppOpenJavaScript";

    /**
     * The argument is placed inside single quotes, so it reaches the page function as one string.
     */
    public static final String POST_LOGIN_BACK = "javascript:checklogin('%s');";
    public static final String POST_BIND_MOBILE = "javascript:bindMobileResult('%s');";

    private AppOpenCallback callback;

    public AppOpenPlugin(AppOpenCallback callback) {
        this.callback = callback;
    }

    /**
     * Wraps the JSON of a CheckLoginResult carrying only the given user_id into the checklogin
     * call; a null userId still produces a call.
     */
    public static String getCheckLoginResult(String userId) {
        CheckLoginResult result = new CheckLoginResult();
        result.user_id = userId;
        final String resultJson = JacksonUtils.shareJacksonUtils().parseObj2Json(result);
        return String.format(POST_LOGIN_BACK, resultJson);
    }

    public static String getBindMobileResult(String response) {
        // The response is inserted as given, without encoding.
        return String.format(POST_BIND_MOBILE, response);
    }

    @JavascriptInterface
    public void isLogin() {
        if (callback != null) {
            callback.onLoginCheck();
        }
    }

    @JavascriptInterface
    public void go2ClientLogin() {
        if (callback != null) {
            callback.onClientLogin();
        }
    }

    @JavascriptInterface
    public void go2ClientTopic(int topicId, String topicName) {
        if (callback != null) {
            try {
                // Turns percent escapes and '+' into characters, so "a%20b" and "a+b" both become
                // "a b". UTF-8 is always supported in Java, so the catch below is not reached in
                // practice.
                final String decodedTopicName = URLDecoder.decode(topicName, "utf-8");
                callback.onTopicOpen(topicId, decodedTopicName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public String getUserSession() {
        if (callback != null) {
            // Returns whatever the callback supplies; with no callback the page receives null.
            return callback.getUserId();
        }
        return null;
    }

    @JavascriptInterface
    public void bindMobile() {
        if (callback != null) {
            callback.onBindMobile();
        }
    }

    @JavascriptInterface
    public void handleSessionError(String cookie) {
        if (callback != null) {
            callback.onSessionError(cookie);
        }
    }

    public interface AppOpenCallback {
        void onLoginCheck();

        void onClientLogin();

        String getUserId();

        void onBindMobile();

        void onTopicOpen(int topicId, String topicName);

        void onSessionError(String cookie);
    }

}
