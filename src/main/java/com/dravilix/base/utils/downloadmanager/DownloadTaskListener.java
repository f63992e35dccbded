/*
 * Callback for the progress values and completion of a download.
 */
package com.dravilix.base.utils.downloadmanager;

public interface DownloadTaskListener {
    public void onProgress(int progress);
    public void onComplete();
}
