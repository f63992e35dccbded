package com.dravilix.download.core;

import com.dravilix.download.core.network.NetworkCondition;
import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskFilter;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskType;

import java.util.List;

/**
 * Higher-level manager that also receives core results as a DownloadListener2.
 */
public interface DownloadManager extends DownloadListener2 {
	
	/**
	 * Receives the task list loaded through addTaskSpecWithCallback.
	 */
	public static interface TaskListCallback {
		void onTasksLoaded(List<TaskInfo> resultList);
	}
	
	public void setParams(NetworkCondition params);
	public void addTaskListener(TaskListener taskListener);
	public void setRefUrlListener(RefUrlListener refUrlListener);
	public void createTask(TaskBuilder builder);
	public void addTaskSpec(TaskFilter filter);
	public void addTaskSpecWithCallback(TaskFilter filter, TaskListCallback callback);
	/**
	 * Tasks are addressed by refUrl, singly or in lists.
	 */
	public void startTask(String refUrl);
	public void startTaskOfType(String refUrl,TaskType type);
	public void startTasks(List<String> refUrlList);
	public boolean isRunning();
	public void stop();
	public void cancelTask(String refUrl);
	public void cancelTasks(List<String> refUrlList);
	public void pauseTasks(List<String> refUrlList);
}
