/*
 * Lets page JavaScript, under the name OpenUrlPlugin, ask the app to open a URL through the
 * OpenUrlCallback.
 */
package com.dravilix.topvideo.core.web.plugin;

import android.webkit.JavascriptInterface;

import com.dravilix.base.utils.Log;

public class OpenUrlPlugin extends BasePlugin {

    public static final String JS_NAME = "OpenUrlPlugin";

    public final static String TAG = "OpenUrlJavaScript";

    private OpenUrlCallback callback;

    public OpenUrlPlugin(OpenUrlCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void openUrl(String url) {
        Log.d(TAG, "pickImg");
        if (callback != null) {
            // Passes the URL exactly as received, with no decoding, unlike
            // BaseWebPlugin.openNewWeb.
            callback.onOpenUrl(url);
        }
    }

    public interface OpenUrlCallback {
        void onOpenUrl(String url);
    }

}
