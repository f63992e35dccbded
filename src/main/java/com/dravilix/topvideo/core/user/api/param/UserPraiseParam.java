/*
 * Body for praise: the sender's hwid and uid, the item id, an optional pid, and the target's
 * to_hwid and to_uid.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserPraiseParam implements BaseJsonData {
    public String hwid;
    public String uid;
    public String id;
    public String pid;
    public String to_hwid;
    public String to_uid;
}
