/*
 * Page names used as the page field of statistics events; CategoryAdStatManager reads HEADLINE and
 * DISCLOSED.
 */
package com.dravilix.topvideo.core.stat;

/**
 * Several values repeat StatPage strings, but not all: MY_MESSAGES here is "mymessages" while
 * StatPage.MY_MESSAGE is "mymessage", so the two classes are not interchangeable.
 */
public class PageName {

    /** 每日头条 */
    public static final String HEADLINE = "headline";
    /** 视频揭秘 */
    public static final String DISCLOSED = "disclosed";
    /** 专题列表 */
    public static final String TOPIC_LIST = "topic_list";
    /** 专题 */
    public static final String TOPIC_DETAILS = "topic_details";
    /** 免费流量 */
    public static final String FREE_FLOW = "freeflow";
    /** 视频详情 */
    public static final String VIDEO_DETAILS = "video_details";
    /** 我的首页 */
    public static final String MY_HOMEPAGE = "myhomepage";
    /** 其他人的主页 */
    public static final String OTHERS_HOMEPAGE = "othershomepage";
    /** 我的爆料 */
    public static final String MY_DISCLOSED = "mydisclosed";
    /** 我的下载 */
    public static final String MY_DOWNLOADS = "mydownloads";
    /** 我的收藏 */
    public static final String MY_COLLECTIONS = "mycollections";
    /** 我的留言 */
    public static final String MY_COMMENTS = "mycomments";
    /** 我的消息 */
    public static final String MY_MESSAGES = "mymessages";
    /** 历史播放 */
    public static final String RECENTLY_PLAY = "recently_play";
    /** 设置 */
    public static final String SETTINGS = "settings";
}
