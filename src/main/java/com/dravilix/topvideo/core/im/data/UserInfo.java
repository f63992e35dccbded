/*
 * JSON data describing a user: name, numeric user_id, uid string and head icon.
 */
package com.dravilix.topvideo.core.im.data;

import com.dravilix.base.utils.json.BaseJsonData;

public class UserInfo implements BaseJsonData {
    public String userName;
    public long user_id;
    public String uid;
    public String headIcon;
}
