/*
 * Same fields as UserFollowItem except that the user id is held in fans_userid; followtime is the
 * only long.
 */
package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * One user who follows me.
 */
public class UserFansItem implements BaseJsonData {
    public String fans_userid;
    public String nick;
    public String avatar;
    public String sign;
    public int fbyme;
    public long followtime;
    public int zan;
    public int baoliao;
    public int group;
}
