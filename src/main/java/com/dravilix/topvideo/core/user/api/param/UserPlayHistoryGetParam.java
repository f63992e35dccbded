/*
 * Body for getPlayHistory: hwid, uid, the page under p, and page_size.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserPlayHistoryGetParam implements BaseJsonData {
    public String hwid;
    public String uid;
    public int p;
    public int page_size;
}
