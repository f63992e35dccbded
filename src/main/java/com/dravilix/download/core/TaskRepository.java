/*
 * Store of TaskInfo records with add, update, full listing, and deletion by one refUrl or a list
 * of refUrls.
 */
package com.dravilix.download.core;

import com.dravilix.download.core.task.TaskInfo;

import java.util.List;

public interface TaskRepository {

	public boolean addTask(TaskInfo taskInfo);
	public boolean updateTask(TaskInfo taskInfo);
	public List<TaskInfo> queryTasks();
	public boolean deleteTask(String refUrl);
	public boolean deleteTasks(List<String> refUrlList);
}
