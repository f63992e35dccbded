package com.dravilix.topvideo.base.http;

import com.dravilix.topvideo.core.api.ApiRequestHelper;

/**
 * Helpers for addresses that come in server data.
 */
public class HttpUrlHelper {

    /**
     * The image address asking for the given size, as {@link ApiRequestHelper#getSizedImageUrl}.
     */
    public static String formatImageUrl(String url, String size) {
        return ApiRequestHelper.getSizedImageUrl(url, size);
    }
}
