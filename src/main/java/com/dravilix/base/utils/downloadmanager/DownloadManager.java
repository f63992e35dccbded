package com.dravilix.base.utils.downloadmanager;

import com.dravilix.base.utils.downloadmanager.storage.DownloadStorage;

/**
 * 这是管理下载任务的接口类
 */
public interface DownloadManager extends DownloadController {
    
	/**
	 * get the thread count
	 */
	public int getThreadCount();
	
	/**
	 * Per-task listeners, separate from the DownloadCallback objects registered through
	 * addCallback.
	 */
	public boolean addTaskListener(DownloadTaskListener listener);
	
	public boolean removeTaskListener(DownloadTaskListener listener);
	
	/**
	 * set wifi network only
	 */
	public void setWifiOnly(boolean wifiOnly);

	/**
	 * set silent mode
	 */
	public void setSilent(boolean silent);

	/**
	 * set manager storage
	 */
	public void setStorage(DownloadStorage storage);

	/**
	 * set module to manager
	 */
	public void setModule(DownloadModule module);

	/**
	 * set module by type class
	 */
	public <T extends DownloadModule> void registerModule(Class<T> moduleClass);

	/**
	 * set the maximum retry count
	 */
	public void setMaxRetry(int max);
	
	/**
	 * delete a download task with the storage key
	 */
	public void deleteTask(String key);
	
	/**
	 * restore download task
	 */
	public void restore();
	
	/**
	 * release the manager
	 */
	public void release();
}
