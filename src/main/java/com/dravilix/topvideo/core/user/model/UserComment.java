package com.dravilix.topvideo.core.user.model;

/**
 * One of my comments with the video it was written on, as recorded after sending, stored in
 * the user comment table and shown in the comment list. Times are in seconds.
 */
public class UserComment {
    // 评论
    public String id; // 服务端评论id
    public String commentId;
    public String content;
    public String commentContent;
    public int commentTime; // 发表评论的时间
    public int commentPubTime;
    public int publishTime;
    public int commentType; // 2 = 话题评论
    public int subjectId;
    public int source; // 46 = 爆料评论
    public String burstAuthorNick;

    // 被回复的评论
    public String replyId;
    public String replyUid;
    public String replyUserId;
    public String replyUserName;
    public String replyContent;
    public int replyDel;
    public int replyStatus; // 1 = 被回复的评论已删除

    // 视频
    public String md;
    public String title;
    public String name;
    public String pic;
    public String picUrl;
    public String imageUrl;
    public String url;
    public String refUrl;
    public int duration;
    public int postTime;
    public int pubtime;
    public int pubTime;
    public int lyid;
    public int videoType;
    public int videoStatus; // 1 = 视频已删除
    public String authorNick;
    public String vauthorNick;

    @Override
    public String toString() {
        return "UserComment[commentId:" + commentId + ", md:" + md + ", title:" + title + "]";
    }
}
