/*
 * Holds the update check request fields; ApiRequestHelper.toPostData turns it into the POST body.
 */
package com.dravilix.topvideo.core.update.api;

import com.dravilix.base.utils.json.BaseJsonData;

public class UpdateParam implements BaseJsonData {
	private static final String TAG = "UpdateParam";
	
	public String qd;
    public int ver;
    public String user_id;
    public String uid;
    
    /**
     * 更新检查请求参数
     * @param channel
     * @param ver
     * @param user_id
     * @param uid
     */
    public UpdateParam(String channel, int ver, String user_id, String uid) {
		// The channel argument is stored in qd.
		this.qd = channel;
		this.ver = ver;
		this.user_id = user_id;
		this.uid = uid;
	}
}
