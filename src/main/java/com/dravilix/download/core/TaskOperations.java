package com.dravilix.download.core;

import com.dravilix.download.core.task.TaskCoreInfo;
import com.dravilix.download.core.task.TaskCoreInfo.TaskCreateType;

/**
 * Every task is identified by its refUrl; md is only given on creation.
 */
public interface TaskOperations {

	/**
	 * md links the task to the parser result that supplies its name.
	 */
	public boolean createTask(String refUrl, String md, TaskCreateType type);
	
	public boolean hasTask(String refUrl);
	public TaskCoreInfo queryTask(String refUrl);
	public boolean deleteTask(String refUrl);
	public boolean resumeTask(String refUrl);
	public boolean pauseTask(String refUrl);
}
