/*
 * Stores each topic's message JSON as a text file named from the topic id and reads it back.
 */
package com.dravilix.topvideo.core.topic;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.config.AppPaths;

public class TopicMsgCache {

	public static final String TAG = "TopicMsgCache";
	private static final String CACHE_PREFIX = "tvtc";

	public static boolean saveMessages(int topicId, String messageJson, boolean deleteOnEmpty) {
		boolean ret = false;
		String path = getCachePath(topicId);
		// Empty input is never written; it deletes the existing file only when deleteOnEmpty is
		// set, and returns false in both cases.
		if (!StringUtils.isEmpty(messageJson)) {
			ret = FileUtils.writeText(messageJson, path, false);
		} else if (deleteOnEmpty) {
			FileUtils.deleteFile(path);
		}
		return ret;
	}

	public static String loadMessages(int topicId) {
		String path = getCachePath(topicId);
		return FileUtils.readText(path);
	}

	/**
	 * The directory is joined without adding a separator: topic 42 maps to TOPIC_CACHE_DIR
	 * followed by tvtc_42.
	 */
	private static String getCachePath(int topicId) {
		return AppPaths.TOPIC_CACHE_DIR + CACHE_PREFIX + "_" + topicId;
	}
}
