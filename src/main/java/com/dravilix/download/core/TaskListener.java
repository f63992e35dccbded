package com.dravilix.download.core;

import com.dravilix.download.core.task.TaskInfo;

/**
 * Notified when a TaskInfo completes or fails.
 */
public interface TaskListener {
	public void onTaskComplete(TaskInfo taskInfo);
	public void onTaskError(TaskInfo taskInfo, int errorCode, String errorDetail);
}
