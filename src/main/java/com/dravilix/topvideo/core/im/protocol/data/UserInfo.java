package com.dravilix.topvideo.core.im.protocol.data;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * UserInfo.
 */
public class UserInfo implements BaseJsonData {
    public String uid;
    /**
     * Both uid, a string, and user_id, a long, are kept here.
     */
    public long user_id;
    public String userName;
    public String headIcon;

    @Override
    public String toString() {
        return "UserInfo[" +
                "uid=" + uid +
                ", user_id=" + user_id +
                ", userName=" + userName +
                ",headIcon=" + headIcon +
                "]";
    }
}
