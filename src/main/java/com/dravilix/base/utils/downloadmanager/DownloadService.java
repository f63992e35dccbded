/*
 * An Android Service that gets a DownloadManagerImpl in onCreate and forwards almost every
 * DownloadManager call to it, reached by clients through the DownloadBinder returned from onBind.
 * The delegate field is the only state, and it stays null until onCreate runs. Methods up to
 * clearCache call the delegate directly, so they need onCreate to have run first. From removeTasks
 * onward each method checks the delegate for null and then does nothing or returns -1, null or
 * false.
 */
package com.dravilix.base.utils.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.downloadmanager.task.DownloadTask;
import com.dravilix.base.utils.downloadmanager.storage.DownloadStorage;

import java.util.List;

public class DownloadService extends Service implements DownloadManager {
    private static final String TAG = "DownloadService";
    private static final int MAX_RETRY = 3;
    /**
     * The manager that receives the forwarded calls; assigned once in onCreate.
     */
    private DownloadManagerImpl downloadManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// 获取下载管理实例
		downloadManager = DownloadManagerImpl.getInstance(this,"download_service");
		Log.v(TAG,"onCreate");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind creates a new binder object, but every one returns this same service instance.
		return new DownloadBinder();
	}
	
	/**
	 * Local binder: an in-process client casts the IBinder from onBind to this class and calls
	 * getService to use the service as a DownloadManager.
	 */
	public class DownloadBinder extends Binder {
        public DownloadManager getService() {
            return DownloadService.this;
        }
    }

	@Override
	public int getThreadCount() {
		return 0;
	}
	
	@Override
	public boolean addTaskListener(DownloadTaskListener listener) {
		return false;
	}
	
	@Override
	public boolean removeTaskListener(DownloadTaskListener listener) {
		return false;
	}

	/**
	 * The arguments, including the int type and the startImmediately flag, pass through unchanged,
	 * and the delegate's int result is returned as is.
	 */
	@Override
	public int addTask(String taskId, int type, DownloadTaskParam taskParam,
			boolean startImmediately) {
		return downloadManager.addTask(taskId, type, taskParam, startImmediately);
	}
	
	@Override
	public DownloadTaskInfo getTaskInfo(String taskId) {
		return downloadManager.getTaskInfo(taskId);
	}
	
	@Override
	public List<DownloadTaskInfo> getTasksByType(String taskType) {
		return downloadManager.getTasksByType(taskType);
	}

	@Override
	public List<DownloadTaskInfo> getAllTasks() {
		return downloadManager.getAllTasks();
	}

	@Override
	public List<DownloadTaskInfo> getActiveTasks() {
		return downloadManager.getActiveTasks();
	}

	@Override
	public int getRunningCount() {
		return downloadManager.getRunningCount();
	}

	@Override
	public int getQueueSize() {
		return downloadManager.getQueueSize();
	}
	
	/**
	 * The interface calls this parameter taskId; here it is named a storage key and is passed
	 * through unchanged, as are the other per-task getters below.
	 */
	@Override
	public int getTaskState(String storageKey) {
		return downloadManager.getTaskState(storageKey);
	}

	@Override
	public int getProgress(String storageKey) {
		return downloadManager.getProgress(storageKey);
	}
	
	@Override
	public void resumeAll() {
		downloadManager.resumeAll();
	}

	@Override
	public int getErrorCode(String storageKey) {
		return downloadManager.getErrorCode(storageKey);
	}
	
	@Override
	public int getTaskFlags(String storageKey) {
		return downloadManager.getTaskFlags(storageKey);
	}
	
	@Override
	public boolean setTaskPaused(String storageKey, boolean paused) {
		return downloadManager.setTaskPaused(storageKey, paused);
	}
	
	@Override
	public boolean setTaskSuspended(String storageKey, boolean suspended) {
		return downloadManager.setTaskSuspended(storageKey, suspended);
	}
	
	@Override
	public boolean setNetworkAllowed(boolean networkAllowed) {
		return downloadManager.setNetworkAllowed(networkAllowed);
	}

	@Override
	public boolean isTypeActive(int type) {
		return downloadManager.isTypeActive(type);
	}

	@Override
	public boolean isTypeEnabled(int type) {
		return downloadManager.isTypeEnabled(type);
	}

	@Override
	public boolean isTypeSupported(int type) {
		return downloadManager.isTypeSupported(type);
	}

	@Override
	public boolean isRunning() {
		return downloadManager.isRunning();
	}

	@Override
	public void setAutoRetry(boolean autoRetry) {
		downloadManager.setAutoRetry(autoRetry);
	}

	@Override
	public boolean addCallback(DownloadCallback callback) {
		return downloadManager.addCallback(callback);
	}
	
	@Override
	public boolean removeCallback(DownloadCallback callback) {
		return downloadManager.removeCallback(callback);
	}

	/**
	 * Task objects go to the delegate directly, so starting and stopping depend wholly on its
	 * rules.
	 */
	@Override
	public boolean startTask(DownloadTask downloadTask) {
		return downloadManager.startTask(downloadTask);
	}

	@Override
	public boolean stopTask(DownloadTask downloadTask) {
		return downloadManager.stopTask(downloadTask);
	}

	@Override
	public void setWifiOnly(boolean wifiOnly) {
		downloadManager.setWifiOnly(wifiOnly);
	}

	@Override
	public void setModule(DownloadModule module) {
		downloadManager.setModule(module);
	}

	@Override
	public <T extends DownloadModule> void registerModule(
			Class<T> moduleClass) {
		downloadManager.registerModule(moduleClass);
	}

	@Override
	public void setSilent(boolean silent) {
		downloadManager.setSilent(silent);;
	}

	@Override
	public void restore() {
		downloadManager.restore();
	}

	@Override
	public void release() {
		downloadManager.release();
	}

	@Override
	public void clearCache() {
		downloadManager.clearCache();
	}

	@Override
	public void removeTasks(List<String> storageKeys) {
		// When onCreate has not yet set the delegate, the removal is skipped without any signal to
		// the caller.
		if (downloadManager != null) {
			downloadManager.removeTasks(storageKeys);
		}
	}

	@Override
	public void setMaxRetry(int max) {
		// Without a delegate the new limit is dropped, and it is not applied later when one
		// appears.
		if(downloadManager != null)
			downloadManager.setMaxRetry(max);
	}
	@Override
    public void setStorage(DownloadStorage storage) {
        if (downloadManager != null) {
        	downloadManager.setStorage(storage);
        }
    }

	@Override
	public void deleteTask(String storageKey) {
		if (downloadManager != null) {
			downloadManager.deleteTask(storageKey);
		}
	}

	@Override
	public int getCompletedCount() {
		// -1 means no delegate exists, so callers must not treat it as a count; getTypeCount,
		// getPriority, getRetryCount and getTotalCount below use the same -1.
		return downloadManager == null ? -1 : downloadManager.getCompletedCount();
	}

	@Override
	public void pauseAll() {
		if (downloadManager != null) {
			downloadManager.pauseAll();
		}
	}

	@Override
	public void cancelAll() {
		if (downloadManager != null) {
			downloadManager.cancelAll();
		}
	}

	@Override
	public void setMaxTasks(int maxTasks) {
		if (downloadManager != null) {
			downloadManager.setMaxTasks(maxTasks);
		}
	}

	@Override
	public List<DownloadTaskInfo> getTasksOfType(int type) {
		// Returns null rather than an empty list when no delegate exists, so callers must check
		// for null before iterating; getFailedTasks does the same.
		return downloadManager == null ? null : downloadManager.getTasksOfType(type);
	}

	@Override
	public int getTypeCount(int type) {
		return downloadManager == null ? -1 : downloadManager.getTypeCount(type);
	}

	@Override
	public int getPriority(int type) {
		return downloadManager == null ? -1 : downloadManager.getPriority(type);
	}

	@Override
	public boolean setTypeActive(int type, boolean active) {
		// false here can mean either that no delegate exists or that the delegate refused the
		// change.
		return downloadManager == null ? false : downloadManager.setTypeActive(type, active);
	}

	@Override
	public int getRetryCount(String storageKey) {
		return downloadManager == null ? -1 : downloadManager.getRetryCount(storageKey);
	}

	@Override
	public List<DownloadTaskInfo> getFailedTasks() {
		return downloadManager == null ? null : downloadManager.getFailedTasks();
	}

	@Override
	public int getTotalCount() {
		return downloadManager == null ? -1 : downloadManager.getTotalCount();
	}
}
