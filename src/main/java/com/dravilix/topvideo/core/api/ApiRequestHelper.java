/*
 * Gathers device id, version name, channel, SDK level and CryptConfig.KEY_VERSION into a fresh map
 * (getUriParam). buildUrl appends that map only to addresses starting with ApiConfig.BASE_URL, so
 * it relies on ApiConfig.init having run. toPostData serialises with JacksonUtils and encrypts
 * with EncryptUtils, and getSizedImageUrl rewrites one query parameter; all methods are static and
 * keep no state.
 */
package com.dravilix.topvideo.core.api;

import android.content.Context;
import android.os.Build;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.utils.ChannelUtils;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds what every API request carries: the common query parameters (device id, app version,
 * channel, system version, key version) and the POST body, which is the JSON of the parameter
 * object encrypted with key 1002. Also sizes image URLs of the API.
 */
public class ApiRequestHelper {
    private static final String TAG = "ApiRequestHelper";

    public static final String PARAM_UID = "uid";
    public static final String PARAM_VERSION = "ver";
    public static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_SYSTEM_VERSION = "sys_ver";
    public static final String PARAM_KEY_VERSION = "key_ver";
    public static final String PARAM_HWID = "hwid";
    public static final String PARAM_NETWORK = "net";
    public static final String PARAM_IMAGE_SIZE = "size";

    // ------------------------------------------------------------------ query parameters

    /**
     * The common query parameters of every request.
     */
    public static HashMap<String, String> getUriParam(Context context) {
        return getUriParam(context, false, false);
    }

    /**
     * @param withHwid    also send the hardware id
     * @param withNetwork also send the current network type (wifi, 2g ...)
     */
    public static HashMap<String, String> getUriParam(Context context, boolean withHwid, boolean withNetwork) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARAM_UID, DeviceUtils.getUuid(context));
        params.put(PARAM_VERSION, DisplayUtils.getVersionName(context));
        params.put(PARAM_CHANNEL, ChannelUtils.getChannel(context));
        params.put(PARAM_SYSTEM_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        params.put(PARAM_KEY_VERSION, String.valueOf(CryptConfig.KEY_VERSION));
        if (withHwid) {
            params.put(PARAM_HWID, DeviceUtils.getUuid(context));
        }
        if (withNetwork) {
            // name() sends the constant name of the returned enum, not a display label.
            params.put(PARAM_NETWORK, NetworkUtils.getNetworkType(context).name());
        }
        return params;
    }

    /**
     * An address of the app's own server gets the common parameters appended (pages opened in the
     * browser know the device); any other address is returned unchanged.
     */
    public static String buildUrl(Context context, String url) {
        // The url is returned unchanged when it is empty, when ApiConfig.init hasn't set BASE_URL
        // yet, or when it doesn't start with BASE_URL; that prefix test is a plain startsWith, so
        // scheme and host must match exactly.
        if (StringUtils.isEmpty(url) || ApiConfig.BASE_URL == null || !url.startsWith(ApiConfig.BASE_URL)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Example: BASE_URL + "top?p=2" already has a '?', so the first parameter joins with '&';
        // BASE_URL + "top" gets '?' first and '&' for the rest.
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        // Uses only the common set, without hwid or network; HashMap iteration gives no fixed
        // parameter order.
        for (Map.Entry<String, String> entry : getUriParam(context).entrySet()) {
            sb.append(sep).append(entry.getKey()).append('=').append(encode(entry.getValue()));
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * A key for the web pages' own requests: the device id and the current time, encrypted with
     * key 1002, so it changes with every call.
     */
    public static String getDynamicKey(Context context) {
        // The plaintext is the uuid, an underscore and the milliseconds, for example "abc_12345".
        String plain = DeviceUtils.getUuid(context) + "_" + System.currentTimeMillis();
        return EncryptUtils.encrypt(plain, CryptConfig.secretKey1002);
    }

    // ------------------------------------------------------------------ POST body

    /**
     * The JSON of the parameter object (a bean or a map) encrypted with key 1002, as the request
     * body; null when it can't be built.
     */
    public static byte[] toPostData(Object param) {
        if (param == null) {
            return null;
        }
        String json = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
        // A failed serialisation is logged with the class name and returns null rather than an
        // empty body.
        if (json == null) {
            Log.w(TAG, "toPostData can't serialise " + param.getClass().getName());
            return null;
        }
        return EncryptUtils.encryptBytes(json, CryptConfig.secretKey1002);
    }

    // ------------------------------------------------------------------ image URLs

    /**
     * The image URL asking the server for the given size ("WIDTHxHEIGHT"); a size already on the
     * URL is replaced, so sizing a sized URL again gives the same URL. Empty URLs stay as they are.
     */
    public static String getSizedImageUrl(String url, String size) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(size)) {
            return url;
        }
        // Matching on "size=" including the '=' keeps keys such as "sizes" from matching.
        String key = PARAM_IMAGE_SIZE + "=";
        int q = url.indexOf('?');
        if (q >= 0) {
            // The search starts at the '?', so a "size=" inside the path is never taken for the
            // parameter.
            int start = url.indexOf(key, q);
            // Skips hits that sit inside another key such as "msize="; only a match right after
            // '?' or '&' counts, and start ends at -1 when none is left.
            while (start > 0 && url.charAt(start - 1) != '?' && url.charAt(start - 1) != '&') {
                start = url.indexOf(key, start + 1);
            }
            if (start > 0) {
                // Example: "i.jpg?a=1&size=100x100&b=2" with "750x420" keeps "&b=2" after the new
                // value and gives "i.jpg?a=1&size=750x420&b=2". With no later '&', the old value
                // runs to the end and is dropped whole.
                int end = url.indexOf('&', start);
                return url.substring(0, start) + key + size + (end >= 0 ? url.substring(end) : "");
            }
            return url + "&" + key + size;
        }
        return url + "?" + key + size;
    }

    /**
     * A null value is sent as an empty string. UTF-8 is a charset Java must support, so the catch
     * branch exists only for the checked exception.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
