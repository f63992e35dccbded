/*
 * Receives calls from script running in a WebView page and relays them to a FlvcdListener. The
 * script asks for pages through parseDravilix (GET) or parseDravilixByPost (POST). The bridge
 * fetches each URL synchronously on the calling thread, URL-encodes the bodies into a JavaScript
 * array literal and returns a javascript: callback string through onCallbackScript. Results come
 * back through playDravilix2 on success and onParseEnd on error, with error codes mapped by
 * FlvcdErrorMapper. The md5/seq string tags every listener call so it can be matched to its
 * request.
 */
package com.dravilix.topvideo.core.videoparse.flvcd;

import android.webkit.JavascriptInterface;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.WebUtils;
import com.dravilix.topvideo.core.videoparse.parser.ParseState;
import com.dravilix.topvideo.core.web.plugin.BasePlugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FlvcdJavaScriptBridge extends BasePlugin {
    public static final String JS_NAME = "topvFlvcdPlugin";
    public static final String TAG = "FlvcdJavaScript";
    public static final String JS_GET_VERSION = "javascript:getLocalJsVer();";

    /**
     * The placeholders are a quoted first argument, the array literal exactly as built, and the
     * quoted sequence id.
     */
    private static final String JS_CALLBACK_FORMAT = "javascript:AppCallback('%s',%s,'%s');";
    private static final String JS_POST_CALLBACK_FORMAT = "javascript:postcallback('%s',%s,'%s');";
    private static final int TIMEOUT_MS = 20 * 1000;// 20s

    /**
     * An error value from onParseEnd equal to this makes the listener receive JS_UNREADY_RESULT
     * instead of an empty string.
     */
    private static final int ERROR_UNREADY_CODE = 9999;
    public static final String JS_REQUEST_ERROR = "js_request_error";
    public static final String JS_UNREADY_RESULT = "js_unready";

    /**
     * May be null; every callback checks it first, so with no listener the results are dropped.
     */
    private FlvcdListener listener;

    public FlvcdJavaScriptBridge(FlvcdListener listener) {
        this.listener = listener;
    }

    /**
     * Success path: playData is passed on as the result and md5 as the sequence id, while refUrl
     * and ext are only logged.
     */
    @JavascriptInterface
    public void playDravilix2(String playData, String refUrl, String md5, String ext) {
        Log.d(TAG, "playDravilix playData: " + playData + " refUrl: " + refUrl + " ext=" + ext);
        if (listener != null) {
            listener.onParseFinished(ParseState.Success, playData, md5);
        }
    }

    /**
     * Fetches every URL in order and answers through AppCallback. For urls ["a","b"] returning "x
     * y" and "z", the script becomes javascript:AppCallback('syn',['x+y','z'],'md5'); If any
     * single fetch fails, the whole batch stops with RequestError and no script is produced.
     */
    @JavascriptInterface
    public void parseDravilix(String syn, String[] urls, String urlJson, String md5) {
        Log.d(TAG, "VideoParser parseDravilix syn: " + syn + " urls: " + urls + " ua: " + urlJson + " seq: " + md5);

        StringBuilder callBackArray = new StringBuilder("[");
        String response;
        int length;
        if (urls != null) {
            for (String url : urls) {
                Log.d(TAG, "parseDravilix urls item : " + url);
                // null means the GET failed; an empty string (returned for a null url) is still
                // added as ''.
                response = requestParsedUrl(url, urlJson, md5);
                if (response == null) {
                    if (listener != null) {
                        listener.onParseFinished(ParseState.RequestError, JS_REQUEST_ERROR, md5);
                    }
                    return;
                }
                try {
                    // URL-encoding turns quotes, spaces and other special characters into %XX or +
                    // forms, so each body fits inside a single-quoted JS string.
                    response = URLEncoder.encode(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                callBackArray.append("'").append(response).append("',");
            }
            length = callBackArray.length();
            // Removes the trailing comma after the last element.
            callBackArray.delete(length - 1, length);
        }

        callBackArray.append("]");

        // The bridge only builds the script and gives it to the listener; it never runs the script
        // itself.
        callBackArray = new StringBuilder(String.format(JS_CALLBACK_FORMAT, syn, callBackArray.toString(), md5));
        Log.d(TAG, "VideoParser parseDravilix call: " + callBackArray.toString());
        if (listener != null) {
            listener.onCallbackScript(md5, callBackArray.toString());
        }
    }

    /**
     * Same flow as parseDravilix, except each name is POSTed as a URL, with paramesters as header
     * JSON and yfArgs as body JSON. The answer goes through postcallback, with formatData as its
     * first argument.
     */
    @JavascriptInterface
    public void parseDravilixByPost(String formatData, String[] names, String paramesters, String md5, String yfArgs) {
        Log.d(TAG, "VideoParser parseDravilixByPost syn: " + formatData + " urls: " + names
                + " ua: " + paramesters + " seq: " + md5 +" postData=  " + yfArgs);

        StringBuilder callBackArray = new StringBuilder("[");

        String response;
        int length;
        if (names != null) {
            for (String url : names) {
                Log.d(TAG, "parseDravilixByPost urls item : " + url);
                response = postParsedUrl(url, paramesters, md5, yfArgs);
                if (response == null) {
                    if (listener != null) {
                        listener.onParseFinished(ParseState.RequestError, JS_REQUEST_ERROR, md5);
                    }
                    return;
                }
                // A blank body is replaced by an empty string before it is encoded.
                if (StringUtils.isBlank(response)) {
                    response = "";
                }
                try {
                    response = URLEncoder.encode(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                callBackArray.append("'").append(response).append("',");
            }
            length = callBackArray.length();
            callBackArray.delete(length - 1, length);
        }

        callBackArray.append("]");

        callBackArray = new StringBuilder(String.format(JS_POST_CALLBACK_FORMAT, formatData, callBackArray.toString(), md5));
        Log.d(TAG, "VideoParser parseDravilixByPost call: " + callBackArray.toString());
        if (listener != null) {
            listener.onCallbackScript(md5, callBackArray.toString());
        }
    }

    @JavascriptInterface
    public void startParse(String seq, int type) {
        Log.d(TAG, "startParse->seq=" + seq + " type=" + type);
        if (listener != null) {
            listener.onStartParse(seq, type);
        }
    }

    @JavascriptInterface
    public void onParseStart(String seq) {
        Log.d(TAG, "onParseStart seq:" + seq);
    }

    /**
     * A response without a success key is an error: its int error and string code are read, and
     * the mapped state goes to the listener. If error or code is missing, or the response is not
     * JSON, the JSONException is only printed and the listener is not called. When success is
     * present this method only logs.
     */
    @JavascriptInterface
    public void onParseEnd(String seq, String response) {
        try {
            JSONObject data = new JSONObject(response);
            if (!data.has("success")) {
                int errCode = data.getInt("error");
                String code = data.getString("code");
                Log.d(TAG, "VideoParser onParseEnd errCode:" + errCode + " seq=" + seq + "  reason=" + code);
                ParseState state = FlvcdErrorMapper.toParseState(code);
                if (listener != null) {
                    listener.onParseFinished(state, (errCode == ERROR_UNREADY_CODE ? JS_UNREADY_RESULT : ""), seq);
                }
            } else {
                Log.d(TAG, "VideoParser onParseEnd Success  md:" + seq);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void returnJsVersion(String version) {
        if (listener != null) {
            listener.onJsVersion(version);
        }
    }

    /**
     * Copies each key of the header JSON into a map, GETs the url and strips CR and LF from the
     * body. If the JSON is malformed, keys copied before the failure stay in the map and the
     * request still goes out. Returns null when the GET fails.
     */
    private String requestParsedUrl(String url, String header, String md5) {
        if (url == null) {
            return "";
        }
        HashMap<String, String> mHeaderMap = new HashMap<String, String>();

        JSONObject headerObj;
        try {
            headerObj = new JSONObject(header);
            Iterator<?> iterator = headerObj.keys();
            String key;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                mHeaderMap.put(key, headerObj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String rawResponse = "";
        try {
            rawResponse = getUrlContent(url, null, mHeaderMap);
        } catch (Exception e) {
            Log.e(TAG, "VideoParser parseDravilix Exception: " + e.toString());
        }
        Matcher m;
        // For a body "a\r\nb" the result is "ab"; a null body is returned unchanged.
        if (rawResponse != null && !"".equals(url)) {
            // 过滤内容中的"\n","\r"字符
            Pattern p = Pattern.compile("\r|\n");
            m = p.matcher(rawResponse);
            rawResponse = m.replaceAll("");
        }
        return rawResponse;
    }

    /**
     * Converts a flat JSON object into a string map. Any parse failure returns null rather than a
     * partial map.
     */
    private HashMap<String, String> parseHeaderMap(String json) {
        HashMap<String, String> paramsMap = null;
        JSONObject headerObj;
        try {
            paramsMap = new HashMap<String, String>();
            headerObj = new JSONObject(json);
            Iterator<?> iterator = headerObj.keys();
            String key;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                paramsMap.put(key, headerObj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            paramsMap = null;
        }
        return paramsMap;
    }

    /**
     * Returns null for a null url or a failed POST, and parseDravilixByPost reports both as
     * RequestError. The header and body maps are null when their JSON is malformed.
     */
    private String postParsedUrl(String mRequestUrl, String header, String md5, String data) {
        if (mRequestUrl == null) {
            return null;
        }
        HashMap<String, String> mHeaderMap = parseHeaderMap(header);
        HashMap<String, String> mDataMap = parseHeaderMap(data);

        String rawResponse = null;
        try {
            rawResponse = requestByHttpPost(mRequestUrl, null, mHeaderMap, mDataMap);
        } catch (Exception e) {
            Log.e(TAG, "VideoParser parseUrlByPost Exception: " + e.toString());
        }
        Matcher m;
        if (rawResponse != null && !("").equals(mRequestUrl)) {
            // 过滤内容中的"\n","\r"字符
            Pattern p = Pattern.compile("\r|\n");
            m = p.matcher(rawResponse);
            rawResponse = m.replaceAll("");
        }
        return rawResponse;
    }

    /**
     * Catches any exception and returns null, so callers see a failure only as a null result.
     */
    private String getUrlContent(String url, String strProxy, HashMap<String, String> headerParams) {
        String ret = null;
        try {
            ret = requestByHttpGet(url, strProxy, headerParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Static wrapper around WebUtils.doGet with no query parameters; exceptions reach the caller.
     */
    public static String requestByHttpGet(String url, String strProxy, HashMap<String, String> headerParams) throws Exception {
        return WebUtils.doGet(url, null, headerParams);
    }

    /**
     * Sends dataPrams as the POST parameters and headerParams as the headers.
     */
    public static String requestByHttpPost(String url, String strProxy, HashMap<String, String> headerParams, HashMap<String, String> dataPrams) throws Exception {
        return WebUtils.doPost(url, dataPrams, null, headerParams);
    }
}
