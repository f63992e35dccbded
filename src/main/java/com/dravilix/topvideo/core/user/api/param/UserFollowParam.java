/*
 * Holds the viewed user_id, the caller's my_uid and my_user_id, and paging fields ps and p.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserFollowParam implements BaseJsonData {
    public String user_id;
    public String my_uid;
    public String my_user_id;
    public int ps;
    public int p;

    /**
     * Strings are quoted and ints are bare, so a null user_id with p 2 prints as user_id='null'
     * and p=2.
     */
    @Override
    public String toString() {
        return "UserFollowParam{" +
                "user_id='" + user_id + '\'' +
                ", my_uid='" + my_uid + '\'' +
                ", my_user_id='" + my_user_id + '\'' +
                ", ps=" + ps +
                ", p=" + p +
                '}';
    }
}
