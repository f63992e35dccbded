/*
 * Lets page JavaScript, under the name PickImgPlugin, ask the app to pick an image or send it an
 * upload URL, both through the PickImgCallback. The no-argument pickImg starts picking, and the
 * one-argument form only delivers the URL. The POST_IMG_UPLOAD_RESULT template builds the
 * javascript: call that hands an upload result back to the page.
 */
package com.dravilix.topvideo.core.web.plugin;

import android.webkit.JavascriptInterface;

import com.dravilix.base.utils.Log;

public class PickImgPlugin extends BasePlugin {

    public static final String JS_NAME = "PickImgPlugin";

    public final static String TAG = "PickImgJavaScript";

    /**
     * The result is placed inside single quotes as the single argument of postImgUploadResult.
     */
    public static final String POST_IMG_UPLOAD_RESULT = "javascript:postImgUploadResult('%s');";

    private PickImgCallback callback;

    public PickImgPlugin(PickImgCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void pickImg() {
        Log.d(TAG, "pickImg");
        if (callback != null) {
            callback.onPickImg();
        }
    }

    @JavascriptInterface
    public void pickImg(String uploadUrl) {
        Log.d(TAG, "pickImg uploadUrl=" + uploadUrl);
        if (callback != null) {
            // The upload URL is passed on undecoded, and this overload does not itself start
            // picking.
            callback.onUploadUrlReceived(uploadUrl);
        }
    }

    public interface PickImgCallback {
        void onPickImg();

        void onUploadUrlReceived(String uploadUrl);
    }

}
