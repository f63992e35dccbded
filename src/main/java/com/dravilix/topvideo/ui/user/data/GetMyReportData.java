/*
 * Plain BaseJsonData holder for a paged result: a total row count and a page count alongside a
 * list of UploadBurstInfo entries, all printed by toString.
 */
package com.dravilix.topvideo.ui.user.data;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;

import java.util.ArrayList;

public class GetMyReportData implements BaseJsonData{
	
	public int total_rows;
	
	public int page_count;

	public ArrayList<UploadBurstInfo> list;

	@Override
	public String toString() {
		return "GetMyReportData [total_rows=" + total_rows + ", page_count="
				+ page_count + ", list=" + list + "]";
	}
	
	
	

}
