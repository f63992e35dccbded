/*
 * Plain BaseJsonData holder of paging request fields, hwid, uid, page p and page_size, with a
 * toString listing all four.
 */
package com.dravilix.topvideo.ui.user.data;

import com.dravilix.base.utils.json.BaseJsonData;

public class GetMyReportParamsItem implements BaseJsonData{

	public String hwid;
	
	public String uid;
	
	public int p;
	
	public int page_size;

	@Override
	public String toString() {
		return "GetMyReportParamsItem [hwid=" + hwid + ", uid=" + uid
				+ ", p=" + p + ", page_size=" + page_size + "]";
	}
	
	
}
