/*
 * Turns a JSON string into a MultiSegmentData object through the shared JacksonUtils instance,
 * which maps the text onto that class's fields.
 */
package com.dravilix.player.core.parse;

import com.dravilix.base.utils.json.JacksonUtils;

/**
 * 类JacksonMultiSegmentParser.java的实现描述：Jackson方式解析json
 */
public class JacksonMultiSegmentParser implements MultiSegmentParser {
	private final static String TAG = "MultiSegmentParser";

	@Override
	public MultiSegmentData parse(String json) {
		return JacksonUtils.shareJacksonUtils().parseJson2Obj(json, MultiSegmentData.class);
	}
}
