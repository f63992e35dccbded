/*
 * FinishTaskController notifies it right after sending a re-download request.
 */
package com.dravilix.topvideo.core.download.client.controller;

public interface TaskDataListener {
    
    public void onDataChanged();
 
}
