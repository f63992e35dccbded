/*
 * Body for addPlayHistory: hwid, uid, a single md and an int time.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserPlayHistoryAddParam implements BaseJsonData {
    public String hwid;
    public String md;
    public int time;
    public String uid;

}
