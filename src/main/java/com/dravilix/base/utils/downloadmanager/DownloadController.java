package com.dravilix.base.utils.downloadmanager;

import com.dravilix.base.utils.downloadmanager.task.DownloadTask;

import java.util.List;

/**
 * Methods that take a String key receive a storage key. DownloadService passes its storageKey
 * argument to them even where the parameter here is named taskId.
 */
public interface DownloadController {
	
	/**
	 * add a download task
	 */
	public int addTask(String taskId, int taskType, DownloadTaskParam taskParam, boolean startImmediately);
	/**
	 * get the task info
	 */
	public DownloadTaskInfo getTaskInfo(String taskId);
	
	/**
	 * get tasks info of the same type
	 */
	public List<DownloadTaskInfo> getTasksByType(String taskType);
	/**
	 * get all tasks info
	 */
	public List<DownloadTaskInfo> getAllTasks();
	
	public List<DownloadTaskInfo> getActiveTasks();
	/**
	 * get the running task count
	 */
	public int getRunningCount();
	/**
	 * get the waiting queue size
	 */
	public int getQueueSize();
	/**
	 * get the task state
	 */
	public int getTaskState(String taskId);
	/**
	 * get task progress
	 */
	public int getProgress(String taskId);
	/**
	 * resume all tasks
	 */
	public void resumeAll();
	
	/**
	 * get task error code
	 */
	public int getErrorCode(String taskId);
	
	/**
	 * get task flags
	 */
	public int getTaskFlags(String taskId);
	/**
	 * set task pause state
	 */
	public boolean setTaskPaused(String storageKey, boolean paused);
	/**
	 * set task suspend state
	 */
	public boolean setTaskSuspended(String storageKey, boolean suspend);
	/**
	 * allow the network
	 */
	public boolean setNetworkAllowed(boolean allowNetwork);
	/**
	 * whether tasks of the type are running
	 */
	public boolean isTypeActive(int type);
	/**
	 * whether tasks of the type are enabled
	 */
	public boolean isTypeEnabled(int type);
	/**
	 * whether tasks of the type are supported
	 */
	public boolean isTypeSupported(int type);
	/**
	 * whether the download manager is running
	 */
	public boolean isRunning();
	/**
	 * set automatic retry
	 */
	public void setAutoRetry(boolean autoRetry);
	
	/**
	 * DownloadCallback.onChanged carries no data, so a callback must query the controller again to
	 * see what changed.
	 */
	public boolean addCallback(DownloadCallback callback);
	/**
	 * start the download task
	 */
	public boolean startTask(DownloadTask downloadTask);
	/**
	 * stop the download task
	 */
	public boolean stopTask(DownloadTask downloadTask);
	
	public boolean removeCallback(DownloadCallback callback);
	/**
	 * set the maximum number of tasks
	 */
	public void setMaxTasks(int max);
	/**
	 * get tasks with the same type
	 */
	public List<DownloadTaskInfo> getTasksOfType(int type);
	/**
	 * get number of tasks of same type
	 */
	public int getTypeCount(int type);
	/**
	 * get task priority
	 */
	public int getPriority(int type);
	/**
	 * set task type enable or disable
	 */
	public boolean setTypeActive(int type, boolean enable);
	/**
	 * get the download retry times
	 */
	public int getRetryCount(String taskId);
	/**
	 * get the failed tasks
	 */
	public List<DownloadTaskInfo> getFailedTasks();
	/**
	 * cancel all Requests
	 */
	public void cancelAll();
	/**
	 * pause all Requests
	 */
	public void pauseAll();
	/**
	 * get download complete count
	 */
	public int getCompletedCount();
	/**
	 * clear cache
	 */
	public void clearCache();
	/**
	 * Removes every task whose storage key appears in the list.
	 */
	public void removeTasks(List<String> storageKeys);
	
	/**
	 * DownloadService returns -1 when it has no manager, so a negative value means the total is
	 * unavailable.
	 */
	public int getTotalCount();

}
