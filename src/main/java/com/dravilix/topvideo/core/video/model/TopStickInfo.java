/*
 * Nested object read from a TopModel entry's top key.
 */
package com.dravilix.topvideo.core.video.model;

import com.dravilix.base.utils.json.BaseJsonData;

import org.codehaus.jackson.annotate.JsonProperty;

public class TopStickInfo implements BaseJsonData {
	private static final String TAG = "TopStickInfo";
	@JsonProperty("stop_time")
	public long stopTime;
	/**
	 * A bare JsonProperty binds it under its own field name; it stays false when the reply omits
	 * it.
	 */
	@JsonProperty
	public boolean hasShowTopExpand = false;

	@Override
	public String toString() {
		return "TopStickInfo{" +
				"stopTime=" + stopTime +
				", hasShowTopExpand=" + hasShowTopExpand +
				'}';
	}
}
