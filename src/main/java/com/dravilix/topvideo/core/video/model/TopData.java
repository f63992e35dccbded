/*
 * Reply parsed from TopApi.requestTop: a group, a tm value and a list of TopModel entries, each
 * built as the subclass its data_type selects.
 */
package com.dravilix.topvideo.core.video.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class TopData implements BaseJsonData {
	public int group;
	public long tm;
	public List<TopModel> list;

	@Override
	public String toString() {
		return "TopData{" +
				"group=" + group +
				", tm=" + tm +
				", list=" + list +
				'}';
	}
}
