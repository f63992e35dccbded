/*
 * Synchronized static entry point that passes scene, context and preference name to
 * DownloadServiceFactory.createService.
 */
package com.dravilix.base.utils.downloadmanager;

import android.content.Context;

public class DownloadServiceProvider {
    
    public static synchronized DownloadManager getService(int scene, Context context, String customPreName){
        return DownloadServiceFactory.createService(context, scene, customPreName);
    }
}
