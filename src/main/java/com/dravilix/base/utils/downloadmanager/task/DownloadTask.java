/*
 * Wraps a DownloadTaskInfo in an HTTP file fetch aimed at the record's file path, so a pool can
 * run it and the owner can cancel it; run and cancel pass straight to the fetch.
 */
package com.dravilix.base.utils.downloadmanager.task;

import com.dravilix.base.utils.downloadmanager.DownloadTaskInfo;
import com.dravilix.base.utils.http.download.listener.DownloadListener;

/**
 * One download of a manager's record, run on the manager's pool.
 */
public class DownloadTask implements Runnable {

    private final DownloadTaskInfo info;
    private final com.dravilix.base.utils.http.download.DownloadTask fetch;

    public DownloadTask(DownloadTaskInfo info, DownloadListener listener) {
        this.info = info;
        // The fetch is created with no Context and writes to the folder and file name joined by
        // getFilePath.
        fetch = new com.dravilix.base.utils.http.download.DownloadTask(null, info.uri, info.getFilePath());
        fetch.setDownloadListener(listener);
    }

    public DownloadTaskInfo getInfo() {
        return info;
    }

    @Override
    public void run() {
        fetch.run();
    }

    public void cancel() {
        fetch.cancel();
    }
}
