package com.dravilix.topvideo.core.videoparse;

/**
 * 管道配置加载状态
 */
public enum PipeConfigState {
	/**
	 * 未初始化
	 */
	UnInit,

	/**
	 * 初始化中(正在加载)
	 */
	Initing,

	/**
	 * 初始化，可以使用
	 */
	Ok,

	/**
	 * 网络断开
	 */
	NetDisconnected,

	/**
	 * 系统错误
	 */
	SytemError;
}
