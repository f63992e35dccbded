/*
 * Holds one page of an upload list as JSON data: the total row count, the page count and the media
 * entries, all three printed by toString.
 */
package com.dravilix.topvideo.core.upload.api.result;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;

import java.util.ArrayList;

public class UploadListResult implements BaseJsonData{
	public int total_rows;
	public int page_count;
	public ArrayList<UploadMediaInfo> list ;
	@Override
	public String toString() {
		return "[total_rows=" + total_rows + ", page_count=" + page_count
				+ ", list=" + list + "]";
	}
	
}
