/*
 * JSON request body with the same fields as TopParam, except user_id.
 */
package com.dravilix.topvideo.core.video.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopVideoParam implements BaseJsonData {
    public int cid;
    public long stm;
    public long tm;
    public String uid;
    public int act;
    public int cnt;
    public int first;
}
