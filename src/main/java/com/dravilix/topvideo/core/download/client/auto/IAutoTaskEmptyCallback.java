/*
 * Callback that reports, through one enum value, why no automatic download task is available right
 * now.
 */
package com.dravilix.topvideo.core.download.client.auto;

/**
 * 无自动任务可下载时进行的回调<br>
 */
public interface IAutoTaskEmptyCallback {
	/**
	 * 无任务时的状态<br>
	 * 用于提示无自动任务可下载的原因<br>
	 */
	public static enum AutoTaskEmptyState{
		Preparing, 
		/** 需要WIFI */
		NeedWifi, 
		NeedStorage, 
		NeedBattery, 
		UserUnable
	}

	public void onEmptyState(AutoTaskEmptyState state);
}
