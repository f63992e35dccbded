/*
 * Holds user_id, fans_uid and fans_userid as public strings for a follow request body.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserAddFollowParam implements BaseJsonData {
    public String user_id;
    public String fans_uid;
    public String fans_userid;

    /**
     * Each field is quoted, so a null field prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "UserAddFollowParam{" +
                "user_id='" + user_id + '\'' +
                ", fans_uid='" + fans_uid + '\'' +
                ", fans_userid='" + fans_userid + '\'' +
                '}';
    }
}
