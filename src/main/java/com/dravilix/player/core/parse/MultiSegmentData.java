/*
 * Holds the parsed form of a multi-segment video description: title, source, file type, seek flag
 * and total duration as text, the ordered list of Segment entries, and a map of header strings.
 * toString prints every field for logging.
 */
package com.dravilix.player.core.parse;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;
import java.util.Map;

/**
 * 类MultiSegmentData.java的实现描述：Json数据实体类
 *
 */
public class MultiSegmentData implements BaseJsonData {
	private final static String TAG = "MultiSegmentData";
	/** 标题 */
	public String title;
	/** 资源类型 */
	public String source;
	/** 分辨率 */
	public String fileType;
	/** 是否支持seek */
	public String canseek;
	/** 视频总时长 */
	public String total_duration;
	/** 播放列表 */
	public List<Segment> segments;
	public Map<String, String> header;

	@Override
	public String toString() {
		return "title: " + title + " source: " + source + " fileType: " + fileType + " canseek: " + canseek
				+ " total_duration: " + total_duration + " segments: " + segments
				+ " header: " + header;
	}

}
