/*
 * Holds three strings, user_id, follow_userid and uid, for a cancel-follow body.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserCancelFollowParam implements BaseJsonData {
    public String user_id;
    public String follow_userid;
    public String uid;
}
