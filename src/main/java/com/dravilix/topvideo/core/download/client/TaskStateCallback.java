package com.dravilix.topvideo.core.download.client;

/**
 * Description: 下载任务是否引发状态回调
 */
public interface TaskStateCallback {

	/**
	 * Called when the proxy connects to the download service; paired with onServiceDisconnected.
	 */
	public void onServiceConnected();

	public void onServiceDisconnected();

}
