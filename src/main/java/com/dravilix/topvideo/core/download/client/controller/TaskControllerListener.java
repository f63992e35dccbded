/*
 * Receives controller results. Both controllers shown deliver task lists to it on the main thread.
 */
package com.dravilix.topvideo.core.download.client.controller;

import com.dravilix.topvideo.core.download.client.TaskInfoModel;

import java.util.List;

public interface TaskControllerListener {
    
    public void onTaskUpdate(List<TaskInfoModel> tasks);
    
    public void onNetworkEnable(boolean enabled);
    
}
