/*
 * Same fields as UserFansItem except that the user id is held in follow_userid; followtime is the
 * only long.
 */
package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * One user I follow.
 */
public class UserFollowItem implements BaseJsonData {
    public String follow_userid;
    public String nick;
    public String avatar;
    public String sign;
    public int fbyme;
    public long followtime;
    public int zan;
    public int baoliao;
    public int group;
}
