package com.dravilix.topvideo.core.videoparse;

/**
 * 视频解析类型(解析引擎)
 */
public enum VideoParserType {
	/**
	 * 解析引擎flvcd
	 */
	Flvcd;
	
	
}
