/*
 * The checks run left to right and stop at the first false, so a null context or an empty refUrl
 * returns false without touching TaskServiceProxy.
 */
package com.dravilix.topvideo.core.download.client;

import android.content.Context;

import com.dravilix.base.utils.StringUtils;

/**
 * Tells whether a video can still be offered for download: it needs a refUrl that no download
 * task holds yet.
 */
public class DownloadChecker {

    public static boolean canDownload(Context context, String refUrl) {
        return context != null && !StringUtils.isEmpty(refUrl)
                && !TaskServiceProxy.getInstance(context).containsRefUrl(refUrl);
    }
}
