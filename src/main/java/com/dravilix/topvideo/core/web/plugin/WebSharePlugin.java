/*
 * Lets page JavaScript, under the name WebSharePlugin, start a share or configure the share entry.
 * Both methods parse the page's JSON and URL-decode the title and content, and pass the content
 * through StringUtils.normalize. performShare turns the result into a SharePrepareInfo via
 * ShareHelper for onSharePrepared. configShare hands the adjusted WebShareConfig, including its
 * visibility flag, to onShareConfigured. Nothing is parsed when the callback is null.
 */
package com.dravilix.topvideo.core.web.plugin;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.web.WebShareConfig;
import com.dravilix.topvideo.core.web.WebShareContent;
import com.dravilix.base.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebSharePlugin extends BasePlugin {

    public static final String JS_NAME = "WebSharePlugin";

    private final static String TAG = "WebShareJavaScript";
    private ShareCallback callback;
    private Context context;

    public WebSharePlugin(Context context, ShareCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @JavascriptInterface
    public void performShare(String shareJson) {
        Log.d(TAG, "performShare shareJson=" + shareJson);
        if (callback != null) {
            WebShareContent content = JacksonUtils.shareJacksonUtils().parseJson2Obj(shareJson, WebShareContent.class);
            try {
                // Only the title and content are decoded; targetUrl and imgUrl are passed to
                // ShareHelper exactly as the page sent them.
                SharePrepareInfo sharePrepareInfo = ShareHelper.createWebPageShareInfo(context, URLDecoder.decode(content.title, "utf-8")
                        , StringUtils.normalize(URLDecoder.decode(content.content, "utf-8")), content.targetUrl, content.imgUrl);
                // Reached only when both decodes succeed; if one throws, onSharePrepared is not
                // called.
                callback.onSharePrepared(sharePrepareInfo);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void configShare(String shareJson) {
        Log.d(TAG, "performShare shareJson=" + shareJson);
        if (callback != null) {
            WebShareConfig shareConfig = JacksonUtils.shareJacksonUtils().parseJson2Obj(shareJson, WebShareConfig.class);
            try {
                // The fields are replaced in place, so the callback sees decoded text while the
                // links and visibility stay as parsed.
                shareConfig.title = URLDecoder.decode(shareConfig.title, "utf-8");
                shareConfig.content = StringUtils.normalize(URLDecoder.decode(shareConfig.content, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Outside the try block, so the config is delivered even if decoding throws, carrying
            // whatever fields were already replaced.
            callback.onShareConfigured(shareConfig);
        }
    }

    public interface ShareCallback {
        void onSharePrepared(SharePrepareInfo sharePrepareInfo);

        void onShareConfigured(WebShareConfig shareConfig);
    }

}
