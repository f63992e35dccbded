/*
 * One entry of a segment list: its URL and its duration, both kept as strings.
 */
package com.dravilix.player.core.parse;

import com.dravilix.base.utils.json.BaseJsonData;

public class Segment implements BaseJsonData {
	private final static String TAG = "Segment";
	public String url;
	public String duration;
	
	@Override
	public String toString() {
		return "url" + url + " duration: " + duration;
	}
}
