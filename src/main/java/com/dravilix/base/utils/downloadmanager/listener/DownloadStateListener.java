/*
 * Single callback that receives a DownloadState snapshot for each change.
 */
package com.dravilix.base.utils.downloadmanager.listener;

/**
 * Hears every state change of the downloads of a manager.
 */
public interface DownloadStateListener {

    void onDownloadStateChanged(DownloadState state);
}
