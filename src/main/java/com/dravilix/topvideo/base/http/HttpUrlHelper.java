package com.dravilix.topvideo.base.http;

import com.dravilix.base.utils.StringUtils;

/**
 * Helpers for addresses that come in server data.
 */
public class HttpUrlHelper {

    /**
     * A relative address (no scheme) is taken relative to the base address; absolute ones and
     * empty ones are returned unchanged.
     */
    public static String resolveUrl(String url, String baseUrl) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(baseUrl) || url.contains("://")) {
            return url;
        }
        if (baseUrl.endsWith("/") && url.startsWith("/")) {
            return baseUrl + url.substring(1);
        }
        if (!baseUrl.endsWith("/") && !url.startsWith("/")) {
            return baseUrl + "/" + url;
        }
        return baseUrl + url;
    }
}
