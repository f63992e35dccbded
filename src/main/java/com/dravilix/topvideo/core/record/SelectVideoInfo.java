/*
 * Holds one video found by VideoScanner. index starts at -1, and toString renders the object as
 * JSON through Jackson.
 */
package com.dravilix.topvideo.core.record;

import com.dravilix.base.utils.json.JacksonUtils;

public class SelectVideoInfo {
	public String path;
	public String name;
	public int duration;
	public long lastModified;
	public int index = -1;

	@Override
	public String toString() {
		return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
	}
}
