package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * The comment that a comment or message replied to.
 */
public class UserReplyData implements BaseJsonData {
    public String _id;
    public String uid;
    public String user_id;
    public String user_name;
    public String content;
    public int del; // 1 = the replied comment was deleted
}
