/*
 * Holds every API address as a mutable public static string that stays null until init runs. init
 * derives each address by appending a fixed relative path to a single base. init(Context) reads
 * the base from the api_base_url resource and hands it to init(String), which also copies it into
 * ServerConfig.BASE_URL so the two classes agree. Calling init again rebuilds every address from
 * the new base, but a string a caller copied earlier keeps the old value. A few fields are
 * prefixes or formats that callers complete themselves.
 */
package com.dravilix.topvideo.config;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;

/**
 * Addresses of the app's HTTP API. Every URL is the one base address (the string resource
 * api_base_url, a setting of the run) followed by a plain path; {@link #init(Context)} fills them
 * in when the application starts.
 */
public class ApiConfig {
    private static final String TAG = "ApiConfig";

    /**
     * Handed to the statistics library: true sends its events to the test environment.
     */
    public static boolean STAT_TEST_ENV = false;

    /**
     * The base as given to init. ApiRequestHelper.buildUrl tests addresses against it with
     * startsWith, so every URL built here counts as the app's own server.
     */
    public static String BASE_URL;

    // launch, strategy, update
    public static String SPREAD_URL;
    public static String STRATEGY_URL;
    public static String CHECK_UPDATE_URL;
    public static String FLVCD_UPDATE_URL;
    public static String IP_ADDR_URL;

    // categories and interests
    public static String INTEREST_URL;
    public static String SORT_INTEREST_URL;
    public static String USER_CATEGORY_URL;
    public static String CATEGORY_EDIT_URL;
    public static String CATEGORY_AD_URL;

    // feeds
    public static String TOP_URL;
    public static String TOP_SERIES_URL;
    public static String SERIES_URL;
    public static String AUTO_TASK_URL;

    // burst
    public static String BURST_DATA_URL;
    public static String BURST_EXTRA_DATA_URL;
    public static String BURST_TOPIC_URL;
    public static String BURST_COUNT_URL;
    public static String BURST_SOURCE_URL;
    public static String BURST_ADD_CURRENCY_URL;
    public static String BURST_SPEND_CURRENCY_URL;
    public static String BURST_QUERY_CURRENCY_URL;

    // topics
    public static String TOPIC_LIST_URL;
    public static String TOPIC_MESSAGE_LIST_URL;
    public static String GET_TOPIC_URL;
    public static String ADD_TOPIC_URL;
    public static String REPLY_TOPIC_URL;
    public static String DELETE_TOPIC_MESSAGE_URL;
    public static String SUBSCRIBE_TOPIC_URL;

    // video detail and comments
    public static String URL_VIDEO_DETAIL;
    public static String URL_COMMENT_LIST;
    public static String URL_ADD_COMMENT;
    public static String URL_COMMENT_DELETE;
    public static String URL_ILLEGAL_WORD;
    public static String URL_COMPLAINT;
    public static String URL_SHARE;

    // login and account
    public static String GET_VERIFY_URL;
    public static String MOBILE_LOGIN_URL;
    public static String MOBILE_BIND_URL;
    /** The login type ("weibo", "qq", "weixin") is appended. */
    public static String LOGIN_THIRD_URL;
    /** The auth type is appended. */
    public static String RENEW_SESSION_URL;
    public static String USER_INFO_URL;
    public static String MODIFY_USER_URL;
    public static String UPLOAD_IMG_URL;
    public static String IMG_UPLOAD_URL;

    // user centre
    public static String URL_USER_CENTER_INFO;
    public static String URL_HOME_PAGE_INFO;
    public static String URL_HOME_PAGE_VIDEO;
    public static String URL_USER_POST;
    public static String URL_COLLECT_ADD;
    public static String URL_COLLECT_LIST;
    public static String URL_COLLECT_DELETE;
    public static String URL_FOLLOW_CHECK;
    public static String URL_FOLLOW_ADD;
    public static String URL_FOLLOW_CANCEL;
    public static String URL_FOLLOW_LIST;
    public static String URL_FANS_LIST;
    public static String URL_RECOMMEND_LIST;
    public static String URL_FOLLOW_STATUS_LIST;
    public static String USER_JOIN_SUBJECT_URL;
    public static String USER_REMOVE_SUBJECT_URL;
    public static String USER_MESSAGE_URL;
    public static String USER_THEME_MSG_URL;
    public static String USER_PRAISE_URL;
    public static String USER_PLAY_HISTORY_GET_URL;
    public static String USER_PLAY_HISTORY_ADD_URL;
    public static String USER_PLAY_HISTORY_BATCH_ADD_URL;
    public static String USER_PLAY_HISTORY_DEL_URL;
    public static String POST_STATISTICS_URL;
    public static String FEEDBACK_URL;
    public static String URL_PUSH_TAG;

    // chat
    public static String URL_IM_CONNECT_INFO;
    public static String CHAT_LIST_URL;
    public static String CHAT_HISTORY_URL;
    public static String CHAT_HISTORY_BY_TYPE_URL;
    public static String CHAT_USER_LIST_URL;
    public static String CHAT_READ_MSG_URL;

    // uploads
    public static String UPLOAD_HOST;
    /** Appended to UPLOAD_HOST, followed by the file id. */
    public static String UPLOAD_FILE_PATH;
    public static String GET_UPLOAD_STATUS_URL;
    public static String UPLOAD_DESCRIBE_URL;
    public static String UPLOAD_LIST_URL;
    public static String DELETE_UPLOAD_URL;
    public static String NEWS_UPLOAD_URL;

    // share links
    public static String SHARE_HOST;
    public static String SHARE_APP_URL;
    /** Takes the current time in milliseconds (%d). */
    public static String SHARE_URL_FORMAT;
    public static String WEIBO_SHARE_URL;
    /** Followed by the encrypted md of the shared video. */
    public static String SHARE_ENCRYPTED_PREFIX;
    /** Followed by the share id. */
    public static String SHARE_PLAIN_PREFIX;

    /**
     * Needs the Context only to read the string resource; everything else happens in init(String).
     */
    public static void init(Context context) {
        init(context.getString(R.string.api_base_url));
    }

    /**
     * @param baseUrl the base address, ending in "/"
     */
    public static void init(String baseUrl) {
        // Logs the base at debug level, which shows the server this run uses.
        Log.d(TAG, "init baseUrl: " + baseUrl);
        // Both base copies are written before any derived address, so ServerConfig.BASE_URL
        // matches BASE_URL once init returns.
        BASE_URL = baseUrl;
        ServerConfig.BASE_URL = baseUrl;

        // Paths are appended with no separator, so the base must end in '/'. A base "X/api/" gives
        // "X/api/spread", while "X/api" would give "X/apispread", and a null base gives strings
        // starting with "null".
        SPREAD_URL = BASE_URL + "spread";
        STRATEGY_URL = BASE_URL + "strategy";
        CHECK_UPDATE_URL = BASE_URL + "update/check";
        FLVCD_UPDATE_URL = BASE_URL + "flvcd/update";
        IP_ADDR_URL = BASE_URL + "ip/addr";

        // Each address is computed once, here. Assigning BASE_URL directly leaves every derived
        // field on the old base, so only init keeps them in step.
        INTEREST_URL = BASE_URL + "interest/list";
        SORT_INTEREST_URL = BASE_URL + "interest/sort";
        USER_CATEGORY_URL = BASE_URL + "category/user";
        CATEGORY_EDIT_URL = BASE_URL + "category/edit";
        CATEGORY_AD_URL = BASE_URL + "category/ad";

        // TOP_SERIES_URL extends TOP_URL's path with "/series", while SERIES_URL is a separate
        // top-level path.
        TOP_URL = BASE_URL + "top";
        TOP_SERIES_URL = BASE_URL + "top/series";
        SERIES_URL = BASE_URL + "series";
        AUTO_TASK_URL = BASE_URL + "autotask";

        // The currency add, spend and query addresses share the "burst/currency/" prefix;
        // BURST_EXTRA_DATA_URL nests under BURST_DATA_URL's path.
        BURST_DATA_URL = BASE_URL + "burst/data";
        BURST_EXTRA_DATA_URL = BASE_URL + "burst/data/extra";
        BURST_TOPIC_URL = BASE_URL + "burst/topic";
        BURST_COUNT_URL = BASE_URL + "burst/count";
        BURST_SOURCE_URL = BASE_URL + "burst/source";
        BURST_ADD_CURRENCY_URL = BASE_URL + "burst/currency/add";
        BURST_SPEND_CURRENCY_URL = BASE_URL + "burst/currency/spend";
        BURST_QUERY_CURRENCY_URL = BASE_URL + "burst/currency/query";

        TOPIC_LIST_URL = BASE_URL + "topic/list";
        TOPIC_MESSAGE_LIST_URL = BASE_URL + "topic/message/list";
        GET_TOPIC_URL = BASE_URL + "topic/get";
        ADD_TOPIC_URL = BASE_URL + "topic/add";
        REPLY_TOPIC_URL = BASE_URL + "topic/reply";
        DELETE_TOPIC_MESSAGE_URL = BASE_URL + "topic/message/delete";
        SUBSCRIBE_TOPIC_URL = BASE_URL + "topic/subscribe";

        URL_VIDEO_DETAIL = BASE_URL + "video/detail";
        URL_COMMENT_LIST = BASE_URL + "comment/list";
        URL_ADD_COMMENT = BASE_URL + "comment/add";
        URL_COMMENT_DELETE = BASE_URL + "comment/delete";
        URL_ILLEGAL_WORD = BASE_URL + "comment/illegal_word";
        URL_COMPLAINT = BASE_URL + "complaint";
        URL_SHARE = BASE_URL + "share";

        // MOBILE_BIND_URL nests under MOBILE_LOGIN_URL's path as "login/mobile/bind".
        GET_VERIFY_URL = BASE_URL + "login/verify";
        MOBILE_LOGIN_URL = BASE_URL + "login/mobile";
        MOBILE_BIND_URL = BASE_URL + "login/mobile/bind";
        // Ends with '/', so appending the login type directly gives, for example,
        // "login/third/qq".
        LOGIN_THIRD_URL = BASE_URL + "login/third/";
        // Also ends with '/', so the auth type follows straight after it as "login/renew/<type>".
        RENEW_SESSION_URL = BASE_URL + "login/renew/";
        USER_INFO_URL = BASE_URL + "user/info";
        MODIFY_USER_URL = BASE_URL + "user/modify";
        // UPLOAD_IMG_URL (user/avatar/upload) and IMG_UPLOAD_URL (web/img/upload) are different
        // endpoints despite their similar names; choose by path, not by name.
        UPLOAD_IMG_URL = BASE_URL + "user/avatar/upload";
        IMG_UPLOAD_URL = BASE_URL + "web/img/upload";

        // Everything in this block lives under "user/", except FEEDBACK_URL and URL_PUSH_TAG,
        // which sit at the top level.
        URL_USER_CENTER_INFO = BASE_URL + "user/center";
        URL_HOME_PAGE_INFO = BASE_URL + "user/homepage/info";
        URL_HOME_PAGE_VIDEO = BASE_URL + "user/homepage/video";
        URL_USER_POST = BASE_URL + "user/post";
        URL_COLLECT_ADD = BASE_URL + "user/collect/add";
        URL_COLLECT_LIST = BASE_URL + "user/collect/list";
        URL_COLLECT_DELETE = BASE_URL + "user/collect/delete";
        URL_FOLLOW_CHECK = BASE_URL + "user/follow/check";
        URL_FOLLOW_ADD = BASE_URL + "user/follow/add";
        URL_FOLLOW_CANCEL = BASE_URL + "user/follow/cancel";
        URL_FOLLOW_LIST = BASE_URL + "user/follow/list";
        URL_FANS_LIST = BASE_URL + "user/fans/list";
        URL_RECOMMEND_LIST = BASE_URL + "user/recommend/list";
        URL_FOLLOW_STATUS_LIST = BASE_URL + "user/follow/status";
        USER_JOIN_SUBJECT_URL = BASE_URL + "user/subject/join";
        USER_REMOVE_SUBJECT_URL = BASE_URL + "user/subject/remove";
        USER_MESSAGE_URL = BASE_URL + "user/message";
        USER_THEME_MSG_URL = BASE_URL + "user/theme/message";
        USER_PRAISE_URL = BASE_URL + "user/praise";
        USER_PLAY_HISTORY_GET_URL = BASE_URL + "user/history/get";
        USER_PLAY_HISTORY_ADD_URL = BASE_URL + "user/history/add";
        USER_PLAY_HISTORY_BATCH_ADD_URL = BASE_URL + "user/history/batch_add";
        USER_PLAY_HISTORY_DEL_URL = BASE_URL + "user/history/delete";
        POST_STATISTICS_URL = BASE_URL + "user/statistics";
        FEEDBACK_URL = BASE_URL + "feedback";
        URL_PUSH_TAG = BASE_URL + "push/tag";

        // URL_IM_CONNECT_INFO is under "im/", while the chat list, history, users and read
        // addresses are under "chat/".
        URL_IM_CONNECT_INFO = BASE_URL + "im/connect";
        CHAT_LIST_URL = BASE_URL + "chat/list";
        CHAT_HISTORY_URL = BASE_URL + "chat/history";
        CHAT_HISTORY_BY_TYPE_URL = BASE_URL + "chat/history/type";
        CHAT_USER_LIST_URL = BASE_URL + "chat/users";
        CHAT_READ_MSG_URL = BASE_URL + "chat/read";

        // UPLOAD_HOST equals the base, so file id 42 gives the full upload address base +
        // "upload/file/42".
        UPLOAD_HOST = BASE_URL;
        // The only relative path in this class, so it has to be joined to UPLOAD_HOST and never
        // used alone.
        UPLOAD_FILE_PATH = "upload/file/";
        GET_UPLOAD_STATUS_URL = BASE_URL + "upload/status";
        UPLOAD_DESCRIBE_URL = BASE_URL + "upload/describe";
        UPLOAD_LIST_URL = BASE_URL + "upload/list";
        DELETE_UPLOAD_URL = BASE_URL + "upload/delete";
        NEWS_UPLOAD_URL = BASE_URL + "upload/news";

        // SHARE_HOST is also just the base, for share links that callers build.
        SHARE_HOST = BASE_URL;
        SHARE_APP_URL = BASE_URL + "app";
        // A String.format pattern: formatting it with 12345L gives base + "app?t=12345". The
        // argument must be an integer type because of %d.
        SHARE_URL_FORMAT = BASE_URL + "app?t=%d";
        WEIBO_SHARE_URL = BASE_URL + "app/weibo";
        // Ends at "m=", so whatever is appended becomes the value of the m query parameter.
        SHARE_ENCRYPTED_PREFIX = BASE_URL + "s/v?m=";
        // The share id follows straight after "s/", as in base + "s/7".
        SHARE_PLAIN_PREFIX = BASE_URL + "s/";
    }
}
