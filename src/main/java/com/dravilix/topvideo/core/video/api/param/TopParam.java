/*
 * JSON body for TopApi.requestTop, which overwrites first from its sendFirst flag before posting.
 */
package com.dravilix.topvideo.core.video.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopParam implements BaseJsonData {
	public String user_id;
	public int act;
	public int cid;
	public int cnt;
	public long stm;
	public long tm;
	public int first;
	public String uid;
}
