/*
 * Interface implemented by the finished-task and in-progress controllers. startUpdate and
 * stopUpdate bracket listener registration and refreshing, action methods take task refUrls, and
 * results go to the listener passed to setControllerListener.
 */
package com.dravilix.topvideo.core.download.client.controller;

import java.util.List;

public interface TaskController {
    
    public void startUpdate();
    public void stopUpdate();
    
    public void destroy();
    
    public void setControllerListener(TaskControllerListener listener);
    
    public void setDataListener(TaskDataListener listener);
    
    public void deleteTasks(List<String> urls);
    
    public void changeTaskStatus(String refUrl);
    
    public void reDownloadTask(String refUrl);
    
    public void resumeTasks(List<String> urls);
    
    public void pauseTasks(List<String> urls);
    
    public boolean isNetworkEnabled();

}
