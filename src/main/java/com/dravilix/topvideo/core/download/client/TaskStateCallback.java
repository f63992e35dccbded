package com.dravilix.topvideo.core.download.client;

/**
 * Description: 下载任务是否引发状态回调
 */
public interface TaskStateCallback {

	/**
	 * Called when downloading starts; paired with onStopped.
	 */
	public void onStarted();

	public void onStopped();

}
