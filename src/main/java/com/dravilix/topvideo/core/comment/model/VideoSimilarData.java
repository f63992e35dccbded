/*
 * Holds one related-item entry; its type string is checked against the video, album and web
 * constants, and isVideo tests for video alone.
 */
package com.dravilix.topvideo.core.comment.model;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.base.utils.json.JacksonUtils;

public class VideoSimilarData implements BaseJsonData {

	public static final String SIMILAR_TYPE_VIDEO = "video";
	public static final String SIMILAR_TYPE_ALBUM = "album";
	public static final String SIMILAR_TYPE_WEB = "web";
	
	public String title;
	public String pic;
	public String md;
	public String ch;
	public String protocols;
	public String module;
	public String url;
	public String type;
	public int cq;
	public int zan;
	public long posttime;
	public int duration;
	public int playtimes;
	
	public boolean isVideo() {
		// Calling equals on the constant keeps a null type from throwing; the method simply
		// returns false.
		return SIMILAR_TYPE_VIDEO.equals(type);
	}

	@Override
	public String toString() {
        // Builds the string through the shared JacksonUtils instance instead of listing the fields
        // by hand.
        return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
	}
}
