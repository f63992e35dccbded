package com.dravilix.topvideo.core.im.protocol.data;

import com.dravilix.topvideo.core.im.protocol.ServiceMsgBody;

/**
 * 用户的ChatUserInfo
 */
public class ChatUserInfo extends ServiceMsgBody {
    /**
     * Service body carrying a user profile, with fields named as in JSON.
     */
    public int type;
    public String user_id;
    public String nick;
    public String avatar;
    public int group;
}
