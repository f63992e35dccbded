/*
 * Lets page JavaScript, under the name MediaRecordPlugin, open the client recorder with optional
 * JSON parameters, or start the big-news flow. Recorder parameters are parsed into a RecordParam
 * and their web_url is URL-decoded before the MediaRecordCallback receives them.
 */
package com.dravilix.topvideo.core.web.plugin;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.web.model.RecordParam;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MediaRecordPlugin extends BasePlugin {

    public static final String JS_NAME = "MediaRecordPlugin";

    private static final String TAG = "MediaRecordJavaScript";

    private Context context;

    private MediaRecordCallback callback;

    public MediaRecordPlugin(Context context, MediaRecordCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns null for null or empty JSON. Otherwise it returns the parsed RecordParam with
     * web_url decoded; if decoding throws, the undecoded web_url is kept.
     */
    private static RecordParam getRecordParam(String json) {
        RecordParam param = null;
        if (!StringUtils.isEmpty(json)) {
            param = JacksonUtils.shareJacksonUtils().parseJson2Obj(json, RecordParam.class);
            if (param != null && param.web_url != null) {
                try {
                    String value = URLDecoder.decode(param.web_url, "utf-8");
                    param.web_url = value;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.i(TAG, "openClientRecord without param");
        }
        return param;
    }

    @JavascriptInterface
    public void openClientRecord(String recordJson) {
        Log.d(TAG, "openClientRecord recordJson=" + recordJson);
        if (callback != null) {
            // The callback must accept a null RecordParam, which arrives when the page sends no
            // parameters.
            callback.onOpenClientRecord(getRecordParam(recordJson));
        }
    }

    @JavascriptInterface
    public void makeBigNews() {
        Log.d(TAG, "makeBigNews");
        if (callback != null) {
            callback.onMakeBigNews();
        } else {
            // With no callback, the call is only logged as an error.
            Log.e(TAG, "makeBigNews error");
        }
    }

    public interface MediaRecordCallback {
        void onOpenClientRecord(RecordParam param);

        void onMakeBigNews();
    }

}
