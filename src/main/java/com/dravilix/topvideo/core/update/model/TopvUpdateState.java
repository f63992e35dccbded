package com.dravilix.topvideo.core.update.model;

/**
 * 下载app状态
 */
public enum TopvUpdateState {
	/**
	 * 下载完成并检测md5成功
	 */
	Success,
	/**
	 * md5未通过,需要重新下载
	 */
	ErrorMd5,
	/**
	 * 下载失败
	 */
	ErrorDownload
}
