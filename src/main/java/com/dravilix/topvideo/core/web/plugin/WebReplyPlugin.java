/*
 * Lets page JavaScript, under the name WebReplyPlugin, open the comment input through the
 * ReplyCallback, ignoring calls that follow the previous one too closely.
 */
package com.dravilix.topvideo.core.web.plugin;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dravilix.base.utils.Log;

public class WebReplyPlugin extends BasePlugin {

    public static final String JS_NAME = "WebReplyPlugin";

    public static final long TIME = 500;

    private final static String TAG = "WebReplyJavaScript";

    /**
     * Template that hands a value to the page's window.inputResult inside single quotes.
     */
    public static final String JS_POST_CALLBACK = "javascript:window.inputResult('%s');";

    private ReplyCallback callback;

    /**
     * Starts at 0, so the first call always passes the time check.
     */
    private long lastClickTime = 0;

    public WebReplyPlugin(Context context, ReplyCallback callback) {
        this.callback = callback;
    }

    // Ignores calls that come within TIME ms of the previous one
    @JavascriptInterface
    public void showCommentInput() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= TIME) {
            Log.d(TAG, "show Emoji Input");
            callback.onShowCommentInput();
        }
        // Updated even when a call is ignored, so each call is measured against the previous call,
        // not the last one shown. With calls at 0, 300 and 600 ms, only the first opens input,
        // because each later gap is 300 ms, which is under 500.
        lastClickTime = currentTime;
    }

    public interface ReplyCallback {
        void onShowCommentInput();
    }
}
