/*
 * Implemented by AutoTaskController, which passes each list on unchanged to its own
 * AutoTaskListener.
 */
package com.dravilix.topvideo.core.download.client.auto;

import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;

import java.util.List;

/**
 * Receives the auto (preloaded) tasks each time the download service reports them.
 */
public interface AutoTaskListener {

    void onTasksUpdated(List<AutoTaskInfo> tasks);
}
