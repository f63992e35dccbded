package com.dravilix.download.core;

import com.dravilix.download.core.task.TaskInfo;

/**
 * Notified when a TaskInfo changes or fails.
 */
public interface TaskListener {
	public void onTaskChanged(TaskInfo taskInfo);
	public void onTaskError(TaskInfo taskInfo, int errorCode, String errorDetail);
}
