/*
 * Plain public fields serialized as the body of the burst count request.
 */
package com.dravilix.topvideo.core.burst.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class BurstCountParam implements BaseJsonData {
	public int act;
	public String lnglat;
	public String user_id;
	public String uid;
}
