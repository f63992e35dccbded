/*
 * Lets page JavaScript, under the name WebComplaintPlugin, open the complaint flow by sending
 * JSON. The JSON is parsed into a ComplaintParam and passed to the ComplaintCallback.
 */
package com.dravilix.topvideo.core.web.plugin;

import android.webkit.JavascriptInterface;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.web.model.ComplaintParam;

/**
 * 举报
 */
public class WebComplaintPlugin extends BasePlugin {

    public static final String JS_NAME = "WebComplaintPlugin";

    public static final String TAG = WebComplaintPlugin.class.getSimpleName();

    private ComplaintCallback callback;

    public WebComplaintPlugin(ComplaintCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void openComplaint(String json) {
        Log.d(TAG, "openComplaint json = " + json);
        if (callback != null) {
            // Parsing happens only when a callback exists, and whatever the parser returns is
            // passed on without checks.
            ComplaintParam param = JacksonUtils.shareJacksonUtils().parseJson2Obj(json, ComplaintParam.class);
            callback.onComplaint(param);
        }
    }

    public interface ComplaintCallback {
        void onComplaint(ComplaintParam param);
    }
}
