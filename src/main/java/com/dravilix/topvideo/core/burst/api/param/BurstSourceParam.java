/*
 * Plain public fields serialized as the body of the burst-source request, with the location in
 * lnglat.
 */
package com.dravilix.topvideo.core.burst.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class BurstSourceParam implements BaseJsonData {
	public String uid;
	public String user_id;
	public String lnglat;
}
