/*
 * Request body fields for the startup-ad call, filled in by SpreadApi.
 */
package com.dravilix.topvideo.core.spread.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * 开机广告接口参数
 */
public class SpreadParam implements BaseJsonData {

	public String uid;
	public String user_id;
	public String resolution;
	
}
