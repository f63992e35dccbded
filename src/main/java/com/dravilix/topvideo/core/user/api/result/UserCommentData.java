/*
 * Holds one comment together with details of the video it was written on, plus nested reply and
 * author objects; it has no logic.
 */
package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * One of my comments on the server, with the video it belongs to.
 */
public class UserCommentData implements BaseJsonData {
    public String _id;
    public String content;
    public int pub_time; // 评论时间
    public int status;
    public String md;
    public String title;
    public String url;
    public String pic;
    public int duration;
    public int pubtime; // 视频发布时间
    public int lyid;
    public int videostatus;
    public int comment_type;
    public int subject_id;
    /**
     * reply and vauthor stay null when not set, so check them before use.
     */
    public UserReplyData reply;
    public VideoAuthor vauthor;

    /**
     * Author of the commented video.
     */
    public static class VideoAuthor implements BaseJsonData {
        public String nick;
    }
}
