/*
 * Creates a DownloadManagerImpl bound to the context and the fixed storage name "simple_download";
 * it adds no behaviour of its own.
 */
package com.dravilix.base.utils.downloadmanager;

import android.content.Context;

/**
 * A manager of its own for plain file downloads (not shared like the app manager), with its
 * records in the "simple_download" preferences.
 */
public class SimpleDownloadManager extends DownloadManagerImpl {

    public SimpleDownloadManager(Context context) {
        super(context, "simple_download");
    }
}
