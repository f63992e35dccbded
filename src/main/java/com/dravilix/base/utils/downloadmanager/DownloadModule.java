/*
 * Contract for pluggable modules: attach hands them the context and manager, and init sets them
 * up.
 */
package com.dravilix.base.utils.downloadmanager;

import android.content.Context;

public interface DownloadModule {

    public void attach(Context context, DownloadManager manager);
    
    /**
     * download module init
     */
    public void init(Context context);
}
