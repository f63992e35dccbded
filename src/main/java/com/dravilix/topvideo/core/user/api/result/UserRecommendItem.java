package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * One recommended user.
 */
public class UserRecommendItem implements BaseJsonData {
    public String follow_userid;
    public String nick;
    public String avatar;
    public String sign;
    public int fbyme;
    public int zan;
    public int baoliao;
    public int group;
}
