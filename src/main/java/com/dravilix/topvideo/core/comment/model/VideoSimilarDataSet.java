/*
 * Groups a list of VideoSimilarData entries under a shared title, title_suffix, module, type and
 * url.
 */
package com.dravilix.topvideo.core.comment.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * 相关视频
 *
 */
public class VideoSimilarDataSet implements BaseJsonData {

	public static final String TYPE_VIDEO = "toutiao";
	public static final String TYPE_BURST = "baoliao";

	public String title;
	public String module;
	public String type;
	public String url;

	public String title_suffix;
	public List<VideoSimilarData> list;
}
