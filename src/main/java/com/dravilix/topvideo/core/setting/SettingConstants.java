/*
 * Holds the key strings for settings that SettingHelper reads and writes in the store named by
 * PREFERENCES_NAME. It also defines two enums, for definition and preload network choices. Keys
 * only name entries; each default lives in the SettingHelper getter that reads it, so changing a
 * default means editing that getter, not this class.
 */
package com.dravilix.topvideo.core.setting;

public class SettingConstants {

    /**
     * 是否打开wifi开关后自动预加载
     */
    public static final String AUTO_PRELOAD_WITH_WIFI = "auto_preload_with_wifi";
    /**
     * 允许预加载的网络类型
     */
    public static final String ALLOW_PRELOAD_NET_TYPE = "allow_preload_net_type";

    /**
     * 用户是否选择过类别，true 为已经选择过
     */
    public static final String IS_USER_TYPE_SELECTED = "is_user_type_selected";

    /**
     * 无wifi时是否显示图片
     */
    public static final String DISPLAY_IMG_WITHOUT_WIFI = "display_img_without_wifi";

    /**
     * 当前APP清晰度的偏好
     */
    public static final String VIDEO_DEFINITION = "video_definition";

    /**
     * SettingHelper's definition getter and setter work on plain ints, not on this enum.
     */
    public enum DefinitionPrefer {
        Smooth, Sharpness,
    }

    /**
     * The preload network type is likewise passed as an int through DownloadSettings, not as this
     * enum.
     */
    public enum AllowPreloadNetType {
        Wifi_Only, Wifi_And_4g_3g, All
    }

    /**
     * 用于标识是否获取到了首页类别的标识
     */
    public static final String CATEGORY_DATA_STATE = "category_data_state";

    /**
     * 用户是否设置过接收推送
     */
    public static final String PUSH_HIGHLIGHTS = "push_highlights";

    /**
     * APP是否有新版本的标识
     */
    public static final String APP_NEW_VERSION = "app_new_version";

    /**
     * 用于标识启动app是不是第一次
     */
    public static final String FIRST_LAUNCH = "first_launch";

    /**
     * Read by SettingHelper with a default of false, while the following SERVER_CATEGORY_UPDATE
     * key defaults to true.
     */
    public static final String HOME_CATEGORY_EDITED = "home_category_edited";
    public static final String SERVER_CATEGORY_UPDATE = "server_category_update";

    /**
     * 敏感词库版本号
     */
    public static final String ILLEGAL_WORD_VERSION = "illegal_word_version";

    /**
     * Boolean key that reads true when it has never been written.
     */
    public static final String COMMENT_SYNC_WEIBO = "comment_sync_weibo";

    /**
     * 敏感词库更新时间戳
     */
    public static final String ILLEGAL_WORD_TIMESTAMP = "illegal_word_timestamp";
    
    /**
     * 是否领取过值班总编奖励
     */
    public static final String AWARD_WRITER = "award_writer";
    /**
     * APP首次启动时间戳
     */
    public static final String FIRST_LAUNCH_TS = "first_launch_ts";
    /**
     * APP上次启动时间戳
     */
    public static final String LAST_LAUNCH_TS = "last_launch_ts";

    /**
     * 是否引导遮罩显示过该类型
     */
    public static final String ANONYMITY_VIEW_HINT = "anonymity_view_hint";
    /**
     * These two flags fall under the hint comment above and, like it, default to false in
     * SettingHelper.
     */
    public static final String TOPIC_VIEW_HINT = "topic_view_hint";
    public static final String AUTO_DESTROY_VIEW_HINT = "auto_destroy_view_hint";

    /**
     * 发布界面引导
     */
    public static final String NEED_SHOW_RECORD_GUIDE = "need_show_record_guide";
    /**
     * Stored as a long that reads -1 until it is first written.
     */
    public static final String SHOW_RECORD_GUIDE_2_TOPIC = "show_record_guide_2_topic";

    /**
     * String key read with an empty-string default.
     */
    public static final String SPREAD_VERTIF = "spread_vertif";

    /**
     * js版本号
     */
    public static final String SERVER_JS_VER = "server_js_ver";
    /**
     * The client and server script versions are both strings with the same fallback in
     * SettingHelper, so they compare equal on a fresh install.
     */
    public static final String CLIENT_JS_VER = "client_js_ver";

    /**
     * 用户输入的手机号码
     */
    public static final String USER_MOBILE = "user_mobile";

    /**
     * 用户输入的支付宝账号
     */
    public static final String ZFB_ACCOUNT = "zfb_account";

    /**
     * 用户是否查看过红包话题引导了解界面
     **/
    public static final String BONUS_TOPIC_VIEW_HINT = "bonus_topic_view_hint";

    //首页上一次刷新到新的广告分类栏数据的时间(用于广告刷新控制)
    public static final String CATEGORY_AD_REFRESH = "category_ad_refresh";
    //突发上一次刷新新的广告条数据的时间(用于广告刷新控制 )
    public static final String BURST_AD_REFRESH = "burst_ad_refresh";
    //AB测试分组
    public static final String STAT_AB_TEST = "stat_ab_test";
    /**
     * Boolean that defaults to false; its setter returns the store's write result instead of
     * discarding it.
     */
    public static final String NEWS_BGM = "news_bgm";
    /**
     * Name of the preference store opened by SettingHelper.getPrefs; protected, so it is visible
     * only to this package and to subclasses.
     */
    protected static final String PREFERENCES_NAME = "topv_setting";

    //上次的成功登陆用户的userid
    public static final String LAST_LOGIN_USERID = "last_login_userid";
    
    /**
     * 视频推荐-首页开始自动播放提示显示
     */
    public static final String VIDEO_RECOMMEND_TIPS = "video_recommend_tips";
    /**
     * topvideo订阅栏目-首页开始自动播放提示显示
     */
    public static final String TOP_VIDEO_SUBSCRIBE_TIPS = "top_video_subscribe_tips";
    /**
     * 突发-首页开始自动播放提示显示
     */
    public static final String BURST_RECOMMEND_TIPS = "burst_recommend_tips";
    /**
     * 任务系统弹窗用户是否看过
     */
    public static final String AUTO_TASK_TIPS = "auto_task_tips";
    /**
     * 突发-话题举报提示显示
     */
    public static final String BURST_REWORD_TIPS = "burst_reword_tips";
    /**
     * 突发新闻显示分享显示
     */
    public static final String BURST_SHARE_TIPS = "burst_share_tips";
    /**
     * 新闻详情分享显示
     */
    public static final String DETAIL_SHARE_TIPS = "detail_share_tips";
    /**
     * 保存转码视频文件设置
     */
    public static final String SAVE_TRANSCODING_VIDEO_FILE = "save_transcoding_video_file";
}
