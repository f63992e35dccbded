/*
 * Holds one emoji's id, display string and image name, plus constants giving the paths of the
 * emoji assets.
 */
package com.dravilix.topvideo.core.comment.model;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * 一个emoji string对应一个图片
 *
 */
public class Emoji implements BaseJsonData {

	public static final String EMOJI_DIR = "emoji/";
	/**
	 * Built from EMOJI_DIR, so its value is "emoji/emoji.json".
	 */
	public static final String EMOJI_JSON = EMOJI_DIR +"emoji.json";
	
	/**
	 * emoji的id，图片的文件名即为id
	 */
	public String emoji_id;
	/**
	 * emoji的表情string，如[斜眼]
	 */
	public String emoji_string;
	/**
	 * emoji的图片名，如a.png
	 */
	public String emoji_img;
}
