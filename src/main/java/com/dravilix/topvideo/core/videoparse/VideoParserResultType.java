package com.dravilix.topvideo.core.videoparse;

/**
 * 视频解析结果类型
 */
public enum VideoParserResultType {
	/**
	 * mp4 文件
	 */
	mp4,
	/**
	 * m3u8 文件
	 */
	m3u8;
}
