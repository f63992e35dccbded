/*
 * Callback contract for the lifecycle of one download: start, percent progress, success, error,
 * pause and cancel, each sent to whoever implements it.
 */
package com.dravilix.base.utils.http.download.listener;

/**
 * Events of one file download; called on the download thread.
 */
public interface DownloadListener {

    void onDownloadStart();

    /**
     * @param progress percent done, 0..100
     */
    void onDownloadProgress(int progress);

    void onDownloadSuccess();

    /**
     * @param errorCode the HTTP status, or {@link com.dravilix.base.utils.http.download.DownloadTask#ERROR_IO}
     */
    void onDownloadError(int errorCode);

    void onDownloadPause();

    void onDownloadCancel();
}
