/*
 * Lets page JavaScript, under the name TopVideo, ask the app to play a video by passing its title,
 * md, URL, picture URL and duration to the TopVideoCallback.
 */
package com.dravilix.topvideo.core.web.plugin;

import android.webkit.JavascriptInterface;

import com.dravilix.base.utils.Log;

public class TopVideoPlugin extends BasePlugin {

    private static final String TAG = "TopVideoJavascript";

    public static final String JS_NAME = "TopVideo";

    private TopVideoCallback callback;

    public TopVideoPlugin(TopVideoCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void play(String title, String md, String url, String picUrl, int duration) {
        // Logs every argument, including whether a callback is set, before forwarding.
        Log.d(TAG, "play title: " + title + " md: " + md + " url: " + url + " picUrl: " + picUrl + " duration: " + duration + " mCallback: " + callback );
        if (callback != null) {
            // All values pass through unchanged, with no decoding or checks on duration.
            callback.onPlay(title, md, url, picUrl, duration);
        }
    }

    public interface TopVideoCallback {
        void onPlay(String title, String md, String url, String picUrl, int duration);
    }

}
