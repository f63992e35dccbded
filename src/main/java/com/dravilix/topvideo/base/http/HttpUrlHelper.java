package com.dravilix.topvideo.base.http;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.api.ApiRequestHelper;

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

    /**
     * The image address asking for the given size, as {@link ApiRequestHelper#getSizedImageUrl}.
     */
    public static String formatImageUrl(String url, String size) {
        return ApiRequestHelper.getSizedImageUrl(url, size);
    }
}
