/*
 * Holds page identifiers for statistics events as string constants.
 */
package com.dravilix.topvideo.core.stat;

/**
 * Many values match PageName, such as "headline", "disclosed" and "topic_list", while others
 * differ, like "mymessage" against PageName's "mymessages"; code that compares page strings must
 * use the same class on both sides.
 */
public class StatPage {

    public static final String RECENTLY_PLAY = "recently_play";
    public static final String SETTINGS = "settings";

    /**
     * These are String values, not ints, so they fit String page fields directly.
     */
    public static final String VALUE_3 = "3";
    public static final String VALUE_6 = "6";
    public static final String VALUE_5 = "5";
    public static final String VALUE_4 = "4";
    public static final String VALUE_7 = "7";
    public static final String DISCLOSED = "disclosed"; // 视频揭秘
    public static final String FREE     = "free";//免流量热视频
    public static final String FOLLOW   = "follow";   // 关注

    /**
     * Values are lower case with no separators, except TOPIC_LIST and RECENTLY_PLAY, which use an
     * underscore.
     */
    public static final String FANS = "fans";
    public static final String HOMEPAGE = "homepage"; //个人中心
    public static final String TOPIC = "topic";   //专题

    public static final String DETAIL = "detail";   //视频详情
    public static final String DISCLOSED_LIST = "disclosedlist";    //视频爆料
    public static final String VIDEO_LIST = "videolist";   //视频列表
    public static final String HEADLINE = "headline";  //每日头条

    public static final String HOT_MEDIA = "hotmedia";//热点影视
    public static final String HOT_BOARD = "hotboard";//发现->热点排行版
    public static final String HOT_FOLLOW = "hotfollow";//发现->热门关注版
    public static final String RELATED = "related"; //查看相关视频
    public static final String TOPIC_LIST = "topic_list";   //专题列表页面
    public static final String FULLSCREEN = "fullscreen"; //全屏
    public static final String ACTIVITY = "activity";//(活动)
    public static final String SUBSCRIBE = "subscribe";//订阅

    //我的
    public static final String MY = "my";
    public static final String MY_DISCLOSED = "mydisclosed";//我的爆料
    public static final String MY_MESSAGE = "mymessage"; //我的消息
    public static final String MY_COMMENTS = "mycomments";//我的留言
    public static final String MY_DOWNLOADS = "mydownloads"; //我的下载
    public static final String MY_COLLECTIONS = "mycollections"; //收藏

    public static final String PUSH = "push"; //消息推送
    public static final String WEB = "web";//网页
    public static final String QUICK_LOGIN = "quicklogin";//快速登陆
}
