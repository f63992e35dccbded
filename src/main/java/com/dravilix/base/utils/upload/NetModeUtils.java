/*
 * Network helpers used by the uploader: DNS lookup, checks of the active Android connection, and
 * building URLs with query strings. buildUrl chains buildQuery, which joins map entries into
 * key=value pairs, with appendQuery, which attaches that string to a URL with the right separator.
 * isNetworkAllowed applies the WIFI_ONLY/ALL_NET policy: Wi-Fi is always accepted, and other
 * connections are accepted only under ALL_NET.
 */
package com.dravilix.base.utils.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravilix.base.utils.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

public class NetModeUtils {
    public static final int TIMEOUT_MS = 6000;
    public static final String WIFI_ONLY = "just wifi";
    public static final String ALL_NET = "all net";
    public static final String UTF8 = "utf-8";
    public static final String TAG = "HttpTools";

    /**
     * 域名解析查询
     */
    public static String resolveHost(String domain) {
        // Stays empty when resolution fails; the exception is only printed, not thrown.
        String hostAddr = "";
        try {
            InetAddress inetAddress = InetAddress.getByName(domain);
            hostAddr = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return hostAddr;
    }

    /**
     * 判断网络是否为wifi
     */
    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // A missing or disconnected network returns false; only the numeric type code decides
        // between Wi-Fi and everything else.
        if (info != null && info.isConnected()) {
            String type = info.getTypeName();
            if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Upload tasks call this before every chunk they send, so the answer can change while a piece
     * is in flight.
     */
    public static boolean isNetworkAllowed(Context context, String netMode) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // A missing or disconnected network is refused whatever the mode.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        //如果是wifi, 一律允许
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        //如果是其他网络，需要网络为ALL_NET
        if (ALL_NET.equals(netMode)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 构建 完整的请求连接及参数
     */
    public static String buildUrl(String url, Map<String, String> params, boolean encode){
        String urlBuilder = null;
        try {
            // buildQuery gets false here, so values are never URL-encoded; the encode flag only
            // reaches appendQuery, where it picks between "?" and "/?".
            String query = buildQuery(params, UTF8, false);
            urlBuilder = appendQuery(url, query, encode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlBuilder;
    }

    /**
     * 构建 key&value 为 key=value的url参数
     */
    public static String buildQuery(Map<String, String> params, String charset, boolean erase) throws IOException {
        // Returns null rather than an empty string for no parameters; appendQuery treats null as
        // blank and leaves the URL unchanged.
        if (params == null || params.isEmpty()) {
            return null;
        }

        StringBuilder query = new StringBuilder();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        boolean hasParam = false;

        for (Map.Entry<String, String> entry : entries) {
            String name = entry.getKey();
            String value = entry.getValue();
            // Entries with a null or empty name or value are dropped entirely, so a non-empty map
            // can still give an empty query.
            if (name == null || name.length() == 0 || value == null || value.length()== 0) {
                continue;
            }

            // The ampersand goes before every kept pair except the first, so skipped entries never
            // leave doubled separators.
            if (hasParam) {
                query.append("&");
            } else {
                hasParam = true;
            }

            query.append(name).append("=");
            // erase switches on URLEncoder for values only, so {"a": "x y"} becomes "a=x+y"; names
            // are appended as given.
            if (erase) {
                query.append(URLEncoder.encode(value, charset));
            } else {
                query.append(value);
            }
        }

        Log.v(TAG, "  ------------------> params list : " + query.toString() );

        return query.toString();
    }

    /**
     * 构建 完整的请求连接
     */
    public static String appendQuery(String url, String query, boolean encode) throws MalformedURLException {
        // Building the URL first validates it, so a malformed url throws MalformedURLException
        // even when the query is blank.
        URL location = new URL(url);
        if (!isBlank(query)) {
            StringBuilder baseUrl = new StringBuilder(url);
            if (isBlank(location.getQuery())) {
                // A trailing question mark with no query text counts as no query, so the pairs are
                // added directly after it.
                if (url.endsWith("?")) {
                    baseUrl.append(query);
                } else if (encode) {
                    if (url.endsWith("/")) {
                        baseUrl.append("?").append(query);
                    } else {
                        baseUrl.append("/?").append(query);
                    }
                } else {
                    baseUrl.append("?").append(query);
                }
            } else {
                if (url.endsWith("&")) {
                    baseUrl.append(query);
                } else {
                    baseUrl.append("&").append(query);
                }
            }

            Log.v(TAG, "  ------------------> request url : " + baseUrl.toString() );
            url = baseUrl.toString();
        }

        return url;
    }

    /**
     * Null, empty and all-whitespace strings all count as blank.
     */
    public static boolean isBlank(String str) {
        if (str != null) {
            int strLen = str.length();
            if (strLen != 0) {
                for (int i = 0; i < strLen; i++) {
                    if (!Character.isWhitespace(str.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

}
