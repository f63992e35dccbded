/*
 * Public-field JSON record of a user's center-page profile and counters; field names match the
 * JSON keys as written, with no renaming annotations.
 */
package com.dravilix.topvideo.core.user.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserCenterData implements BaseJsonData {

    public int group;
    public String user_id;
    public String nick;
    public String gender;
    public String avatar;
    public String sign;
    public int zan;
    public int fans;
    public int baoliao;
    public int follow;
    public int prize_sum;
    public int baobaobi;


}
