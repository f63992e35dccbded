/*
 * Static shortcuts to the TaskServiceProxy singleton. Each call fetches the instance, which also
 * starts binding the download service when needed, and forwards to it. The two getters for
 * settings read stored preferences, so they answer even before the service connects.
 */
package com.dravilix.topvideo.core.download.client;

import android.content.Context;

public class DownloadSettings {
    
    public static void setAutoDownloadEnabled(Context context, boolean enabled) {
        TaskServiceProxy.getInstance(context).setAutoDownloadEnabled(enabled);
    }
    
    public static boolean isAutoDownloadEnabled(Context context) {
        return TaskServiceProxy.getInstance(context).isAutoDownloadEnabled();
    }
    
    public static void setNetworkCondition(Context context, int condition) {
        TaskServiceProxy.getInstance(context).setNetworkCondition(condition);;
    }
    
    public static int getNetworkCondition(Context context) {
        return TaskServiceProxy.getInstance(context).getNetworkCondition();
    }
    
    public static String getCoreVersion(Context context) {
        return TaskServiceProxy.getInstance(context).getCoreVersion();
    }

}
