/*
 * Nested object read from a TopModel entry's more key, holding a url and a content string bound by
 * field name.
 */
package com.dravilix.topvideo.core.video.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopMoreInfo implements BaseJsonData {
	private static final String TAG = "TopMoreInfo";
	public String url;
	public String content;

	@Override
	public String toString() {
		return "TopMoreInfo{" +
				"url='" + url + '\'' +
				", content='" + content + '\'' +
				'}';
	}
}
