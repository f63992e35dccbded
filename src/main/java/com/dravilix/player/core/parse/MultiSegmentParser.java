package com.dravilix.player.core.parse;

/**
 * 类MultiSegmentParser.java的实现描述：json解析
 */
public interface MultiSegmentParser {
	/**
	 * 解析json
	 */
	MultiSegmentData parse(String json);
}
