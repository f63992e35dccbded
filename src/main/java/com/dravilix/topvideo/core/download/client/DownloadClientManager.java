package com.dravilix.topvideo.core.download.client;

import android.content.Context;

/**
 * Connects the process to the download service and lets it go again.
 */
public class DownloadClientManager {

    public static void init(Context context) {
        TaskServiceProxy.getInstance(context);
    }

    public static void release() {
        TaskServiceProxy.release();
    }
}
