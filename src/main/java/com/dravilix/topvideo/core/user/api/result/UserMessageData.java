package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * One reply to me in the message list.
 */
public class UserMessageData implements BaseJsonData {
    public String user_id;
    public String user_name;
    public String user_photo;
    public String content;
    public long pub_time; // 秒
    public String md;
    public String title;
    public String url;
    public String pic;
    public int duration;
    public int lyid;
    public UserReplyData reply;
    public UserCommentData.VideoAuthor vauthor;
}
