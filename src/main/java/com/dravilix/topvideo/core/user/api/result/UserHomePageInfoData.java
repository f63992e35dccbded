package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Home page header of one user; the public field names are the JSON keys.
 */
public class UserHomePageInfoData implements BaseJsonData {
    public String user_id;
    public String nick;
    public String avatar;
    public String gender;
    public String sign;
    public String share;
    public int group;
    public int zan;
    public int fans;
    public int follow;
    public int baoliao;
    public int fbyme; // 1 = followed by me
    public int prize_sum;
    public int baobaobi;
}
