/*
 * Maps a scene number to a DownloadManager. TYPE_APP gets DownloadManagerImpl.getInstance with the
 * preference name, or "download_service" when it is null. TYPE_FILE builds a new
 * SimpleDownloadManager. Any other value, TYPE_UDISK included, returns null.
 */
package com.dravilix.base.utils.downloadmanager;

import android.content.Context;

public class DownloadServiceFactory {
    
    public static final int TYPE_APP = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_UDISK = 2;

    public static DownloadManager createService(Context context, int type, String customPrefName){
        DownloadManager downloadManager = null;
        if(customPrefName == null) customPrefName = "download_service";
        switch(type){
            case TYPE_APP:
                downloadManager = DownloadManagerImpl.getInstance(context,customPrefName);
                break;
            case TYPE_FILE:
                downloadManager = new SimpleDownloadManager(context);
                break;
            default:
                break;
        }
        return downloadManager;
    }
}
