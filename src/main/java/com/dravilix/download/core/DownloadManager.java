/*
 * Higher-level download manager contract. It receives the core callbacks through DownloadListener2
 * and adds task creation from a builder, filtered deletion and queries, and batch pause, resume,
 * and delete by refUrl list. It also covers task type and status changes, re-downloading, and
 * running state. queryTasks delivers results through TaskListCallback instead of a return value.
 */
package com.dravilix.download.core;

import com.dravilix.download.core.network.NetworkCondition;
import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskFilter;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskType;

import java.util.List;

public interface DownloadManager extends DownloadListener2 {
	
	/**
	 * Receives the task list loaded through queryTasks.
	 */
	public static interface TaskListCallback {
		void onTasksLoaded(List<TaskInfo> resultList);
	}
	
	public void setParams(NetworkCondition params);
	public void addTaskListener(TaskListener taskListener);
	public void setRefUrlListener(RefUrlListener refUrlListener);
	public void createTask(TaskBuilder builder);
	public void deleteTasksByFilter(TaskFilter filter);
	public void queryTasks(TaskFilter filter, TaskListCallback callback);
	public void changeTaskStatus(String refUrl);
	public void changeTaskType(String refUrl,TaskType type);
	public void resumeTasks(List<String> refUrlList);
	public boolean isRunning();
	public void stop();
	public void reDownloadTask(String refUrl);
	public void pauseTasks(List<String> refUrlList);
	public void deleteTasks(List<String> refUrlList);
}
