/*
 * Receives per-task completion, error and network events relayed by TaskServiceProxy's download
 * callback.
 */
package com.dravilix.topvideo.core.download.client.controller;

public interface DownloadListener {
    
    public void onDownloadComplete(String url);
    public void onDownloadError(String url, int errorCode, String message);
    public void onNetworkEnable(boolean enabled);
    
}
