/*
 * Plain BaseJsonData holder: hwid and uid strings plus a vd list of strings.
 */
package com.dravilix.topvideo.ui.user.data;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.ArrayList;

public class DeleteMyReportParam implements BaseJsonData{
	
	public String hwid;
	public String uid;
	
	public ArrayList<String> vd;

}
