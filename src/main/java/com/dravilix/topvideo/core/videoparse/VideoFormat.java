/*
 * Ties each of the three resolution levels to the lowercase string that value() hands to the parse
 * engine.
 */
package com.dravilix.topvideo.core.videoparse;

/**
 * 视频分辨率
 */
public enum VideoFormat {
	/**
	 * 标清
	 */
	Normal("normal"),
	/**
	 * 高清
	 */
	High("high"),
	/**
	 * 超清
	 */
	Super("super");

	private String format;

	private VideoFormat(String format) {
		this.format = format;
	}

	/**
	 * 解析引擎使用的参数值
	 */
	public String value() {
		return format;
	}
}
