/*
 * Plain request-parameter holder, marked BaseJsonData, whose public fields carry values for JSON
 * serialization.
 */
package com.dravilix.topvideo.core.burst.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class BurstParam implements BaseJsonData {
	public int act;
	public int first;
	public String listtype;
	public String lnglat;
	public String user_id;
	public String uid;
}
