/*
 * Shared constants that let activities, services and receivers agree on intent actions, extra
 * keys, request and result codes, mode flags and image sizes. The class has no state or methods;
 * every value is fixed when the class loads, with the two activity names and the size strings
 * computed at that point. Senders and receivers match these by exact text or number, so both sides
 * must use the same constant.
 */
package com.dravilix.topvideo.config;

import android.content.Intent;

import com.dravilix.topvideo.ui.launch.activity.LaunchActivity;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;

public class IntentConstants {
    /**
     * The authority is PACKAGE_NAME followed by ".fileprovider"; authorities are matched as whole
     * strings, so a content URI built with it resolves only if a provider declares exactly this
     * text.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.dravilix.topvideo.fileprovider";

    /**
     * ACTION_MAIN reuses the platform launcher action and the rest are custom. Intent filters
     * compare actions as whole strings, so changing any value here, as opposed to a field name,
     * breaks filters and receivers registered with the old text. The values use several different
     * prefixes, so none can be rebuilt from one shared prefix.
     */
    public static final String ACTION_MAIN = Intent.ACTION_MAIN;
    public static final String ACTION_SETTING = "com.dravilix.topv.SETTING";
    public static final String ACTION_BROWSER = "com.dravilix.topv.BROWSER";
    public static final String ACTION_CHAT = "com.dravilix.topvideo.CHAT_ACTIVITY";
    public static final String ACTION_DOWNLOAD_TASK = "com.dravilix.topvideo.DOWNLOAD_TASK";
    public static final String ACTION_FEED_BACK = "com.dravilix.intent.FEED_BACK";
    public static final String ACTION_AWARD_WRITER = "com.dravilix.intent.AWARD_WRITER";
    public static final String ACTION_ABOUT = "com.dravilix.intent.ABOUT";
    public static final String ACTION_LOG_SERVICE = "com.dravilix.topv.LOG_SERVICE";
    public static final String ACTION_MAIN_DATA = "com.dravilix.topvideo.MAIN_DATA";
    public static final String ACTION_VIDEO_PREVIEW = "com.dravilix.topvideo.VIDEO_PREVIEW";
    public static final String ACTION_VIDEO_DESCRIPTION = "com.dravilix.topvideo.VIDEO_DESCRIPTION";
    public static final String ACTION_NEWS_MAKER = "com.dravilix.topvideo.ACTION_NEWS_MAKER";
    public static final String ACTION_PICK_VIDEO_COVER = "com.dravilix.topvideo.PICK_VIDEO_COVER";
    public static final String ACTION_MEDIA_RECORDER = "com.dravilix.topvideo.MEDIA_RECORDER";
    public static final String ACTION_DESCRIBE_COMPLETE = "com.dravilix.topvideo.DESCRIBE_COMPLETE";
    public static final String ACTION_NEWS_COMPLETE = "com.dravilix.topvideo.NEWS_COMPLETE";

    public static final String ACTION_VIDEO_COMMENT = "com.dravilix.topvideo.VIDEO_COMMENT";
    public static final String ACTION_COMPLAINT = "com.dravilix.intent.COMPLAINT";
    public static final String ACTION_TOPIC_SETTING = "com.dravilix.topvideo.TOPIC_SETTING";
    public static final String ACTION_TOPIC_GROUP = "com.dravilix.topvideo.TOPIC_GROUP";
    public static final String ACTION_PICK_LOCATION = "com.dravilix.topvideo.PICK_LOCATION";
    public static final String ACTION_ACTIVE_APP_A = "com.dravilix.topvideo.ACTIVE_APP_A";
    public static final String ACTION_ACTIVE_APP_B = "com.dravilix.topvideo.ACTIVE_APP_B";
    public static final String ACTION_ACTIVE_APP_AUTO_TASK = "com.dravilix.topvideo.ACTIVE_APP_AUTO_TASK";
    public static final String ACTION_LOGIN_STATUS_CHANGED = "com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED";
    public static final String ACTION_CLOSE_BOTTOM_SHARE = "com.dravilix.topvideo.CLOSE_BOTTOM_SHARE";
    public static final String ACTION_COMMENT_SHARE = "com.dravilix.commentshare";
    public static final String ACTION_RANK_BOARD = "com.dravilix.topvideo.ACTION_RANK_BOARD";
    public static final String ACTION_USER_PLAY_HISTORY ="com.dravilix.topvideo.USER_PLAY_HISTORY_ACTIVITY";
    public static final String ACTION_USER_MESSAGE ="com.dravilix.topvideo.USER_MESSAGE_ACTIVITY";
    public static final String ACTION_USER_MESSAGE_LIST ="com.dravilix.topvideo.USER_MESSAGE_LIST_ACTIVITY";
    public static final String ACTION_USER_UPLOAD ="com.dravilix.topv.USER_UPLOAD_ACTIVITY";
    public static final String ACTION_USER_COLLECT = "com.dravilix.topvideo.USER_COLLECT_ACTIVITY";
    public static final String ACTION_USER_COMMENT = "com.dravilix.topvideo.USER_COMMENT_ACTIVITY";
    public static final String ACTION_MESSAGE_NOTIFICATION = "com.dravilix.topvideo.MESSAGE_NOTIFICATION";
    public static final String ACTION_CLEAR_PUSH_MESSAGE = "com.dravilix.topvideo.CLEAR_PUSH_MESSAGE";

    /* 推送相关 */
    public static final String EXTRA_PUSH_MSG_ID = "push_msg_id";
    /**
     * Extra keys are looked up by exact string; reading an absent key gives null for objects and
     * the caller's default for primitives, e.g. getIntExtra(EXTRA_PUSH_WAY, -1) returns -1 when
     * nothing was put.
     */
    public static final String EXTRA_PUSH_SOURCE = "push_source";
    public static final String EXTRA_PUSH_WAY = "push_way";
    public static final String EXTRA_CHAT_TYPE = "chat_type";

    /**
     * This is the String "262", not a number, so a numeric channel must be converted before
     * comparing, as in "262".equals(String.valueOf(262)).
     */
    public static final String CHAT_CHANNEL_262 = "262";

    /**
     * PUSH_WAY_0 to PUSH_WAY_3 are the consecutive ints 0 to 3.
     */
    public static final int PUSH_WAY_0 = 0;
    public static final int PUSH_WAY_1 = 1;
    public static final int PUSH_WAY_2 = 2;
    public static final int PUSH_WAY_3 = 3;
    public static final String PACKAGE_NAME = "com.dravilix.topvideo";

    public static final int ERROR_CODE_MINUS_120 = -120;

    /**
     * Class.getName() returns the fully qualified name, so these follow the classes through
     * renames or package moves and can be compared with ComponentName.getClassName().
     */
    public static final String LAUNCH_ACTIVITY_NAME = LaunchActivity.class.getName();
    public static final String TOP_VIDEO_ACTIVITY_NAME = TopVideoActivity.class.getName();


    /**
     * Several stored keys differ from their field names, e.g. EXTRA_URL is "topv_url", so code
     * that reads extras by literal text must use the stored value, not the field name.
     */
    public static final String EXTRA_ACTIVE_PARAM = "active_param";
    public static final String EXTRA_FIRST_LOGIN = "first_login";
    public static final String EXTRA_SWITCH_FRAG = "switch_frag";
    public static final String EXTRA_URL = "topv_url";
    public static final String EXTRA_BROWSER_BACK = "browser_back";
    public static final String EXTRA_BROWSER_HIDE_PROGRESS = "browser_hide_progress";
    public static final String EXTRA_BROWSER_CALLER = "browser_caller";
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_MESSAGE_URL = "message_url";
    public static final String EXTRA_EDIT_VIDEO_PATH = "edit_video_path";
    public static final String EXTRA_BROWSER_FULLSCREEN ="browser_fullscreen";
    public static final String EXTRA_VIDEO_ROTATION_ANGLE = "video_rotation_angle";
    public static final String EXTRA_ROTATE_ANGLE = "rotate_angle";
    public static final String EXTRA_UPDATE_URL = "update_url";
    public static final String EXTRA_UPDATE_MD5 = "update_md5";
    public static final String EXTRA_VIDEO_PLAY_BEAN = "video_play_bean";
    public static final String EXTRA_SPREAD_INFO = "spread_info";

    /**
     * EXTRA_CHAT_USER_ID ("chat_user_id") and EXTRA_CHAT_USER ("chat_user") are separate keys, so
     * a value put under one is not found under the other.
     */
    public static final String EXTRA_CHAT_USER_ID = "chat_user_id";

    public static final String EXTRA_USER_FOLLOW_PAGE_TYPE = "extra_user_follow_page_type";
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_USER_INFO_DATA = "extra_user_info_data";
    public static final String EXTRA_MEDIA_OBJECT = "media_object";
    public static final String EXTRA_COVER_POS = "cover_pos";
    public static final String EXTRA_LOCATION = "location";


    /** Activity Result Request Code **/
    public static final int REQUEST_CODE_8193 = 8193;
    /**
     * Request codes come back in onActivityResult to tell launches apart; every value here fits in
     * 16 bits (the largest is 12305), which matters because requests started from a
     * support-library fragment may only use the lower 16 bits.
     */
    public static final int REQUEST_CODE_8194 = 8194;
    public static final int REQUEST_CODE_8195 = 8195;
    public static final int REQUEST_CODE_8196 = 8196;
    public static final int REQUEST_CODE_8197 = 8197;
    public static final int REQUEST_CODE_8198 = 8198;
    public static final int REQUEST_CODE_8199 = 8199;
    public static final int REQUEST_CODE_8000 = 8000;
    public static final int REQUEST_CODE_8210 = 8210;
    public static final int REQUEST_CODE_4097 = 4097;
    public static final int REQUEST_CODE_4098 = 4098;
    /**
     * Same value as REQUEST_CODE_4098, so if both are launched from one activity or fragment, a
     * returning result cannot show which of the two it answers.
     */
    public static final int REQUEST_CODE_4098_ALT = 4098;
    public static final int REQUEST_CODE_12305 = 12305;
    public static final int REQUEST_CODE_2454 = 2454;
    public static final int REQUEST_CODE_2455 = 2455;
    public static final int REQUEST_CODE_2456 = 2456;
    public static final int REQUEST_CODE_2457 = 2457;

    public static final String EXTRA_TOPIC_ID = "topic_id";
    public static final String EXTRA_TOPIC_TITLE = "topic_title";
    public static final String EXTRA_TOPIC_MODEL = "topic_model";
    public static final String EXTRA_TOPIC_BONUS = "topic_bonus";
    /**
     * EXTRA_ANONYMITY and EXTRA_ANONYMITY_FLAG both hold "anonymity", so putting either into an
     * Intent or Bundle overwrites the other, and reading either returns the same value.
     */
    public static final String EXTRA_ANONYMITY = "anonymity";

    public static final int TEXT_LIMIT_22 = 22;
    public static final int MAX_IMAGE_COUNT_5 = 5;
    public static final int MAX_TAG_COUNT_46 = 46;
    public static final int SELECT_LIMIT_6 = 6;
    public static final int LIMIT_90 = 90;

    /**
     * The f suffix makes this float division, giving 0.5625; written as 9 / 16 it would be integer
     * division and yield 0. Multiplying a length of 1280 by it gives 720.
     */
    public static final float VIDEO_ASPECT_RATIO = 9 / 16f;

    public static final String BAOLIAO_PREFIX = "baoliao_";
    public static final String EXTRA_KEYWORD="keyword";
    //录制的类型
    public static final String EXTRA_RECORD_TYPE = "record_type";
    public static final int RECORD_TYPE_0 = 0;
    public static final int RECORD_TYPE_1 = 1;
    public static final int RECORD_TYPE_2 = 2;
    public static final int RECORD_TYPE_3 = 3;
    //转码数据类
    public static final String EXTRA_TRANSCODE_INFO = "transcode_info";
    public static final String EXTRA_COMMENT_INPUT_NEED_SEND = "comment_input_need_send";
    public static final String EXTRA_HINT_REPLY="hint_reply";
    public static final String EXTRA_CONTENT_INPUT="content_input";
    public static final String EXTRA_LAST_TEXT = "last_text";
    public static final String EXTRA_DESTROY_TIME="destroy_time";
    public static final String EXTRA_BIND_MOBILE="bind_mobile";

    public static final int UPDATE_MODE_1 = 1;

    /**
     * VIEW_MODE, SORT_MODE, SELECT_MODE and the other int groups reuse small numbers, so a value
     * such as 1 means something only alongside the key it was stored under.
     */
    public static final int VIEW_MODE_1 = 1;
    public static final int VIEW_MODE_2 = 2;

    public static final int SORT_MODE_0 = 0;
    public static final int SORT_MODE_1 = 1;
    public static final int SORT_MODE_2 = 2;

    public static final int SELECT_MODE_4 = 4;

    public static final String EXTRA_UPLOAD_BEAN = "upload_bean";
    public static final String EXTRA_RECORD_CALLER="record_caller";
    public static final String ARG_VPB_REMOTE_FIRST = "vpb_args_remote_first";
    public static final String ARG_VPB_PLAY_MODE = "vpb_play_mode";
    public static final String ARG_VPB_SHOW_CONTROL_BUTTONS = "vpb_args_show_control_buttons";
    public static final int PLAY_MODE_0 = 0;
    public static final int PLAY_MODE_1 = 1;

    public static final String EXTRA_INTEREST_LIST="interest_list";
    public static final String EXTRA_CHAT_TITLE="chat_title";
    public static final String EXTRA_CHAT_USER="chat_user";
    public static final String TAG_VIDEO_DETAIL_FRAGMENT = "video_detail_fragment_tag";

    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;

    /**
     * 101 and 102 are above Activity.RESULT_FIRST_USER (1), so when passed to setResult they
     * cannot be confused with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_101 = 101;
    public static final int RESULT_CODE_102 = 102;


    /** 分享**/
    public static final String EXTRA_SHARE_CONTENT="KEY_SHARE_CONTENT";
    /**
     * The share keys hold upper-case text that differs from their field names, so readers must go
     * through the constants.
     */
    public static final String EXTRA_SHARE_OTHER_CONTENT="KEY_SHARE_OTHER_CONTENT";



    public static final int SHARE_TYPE_0 = 0;
    public static final int SHARE_TYPE_1 = 1;



	public static final String EXTRA_LOGIN_STATE = "login_state";

    public static final String EXTRA_TAB_INDEX = "tab_index";
    public static final String EXTRA_SUB_TAB_INDEX = "sub_tab_index";

    public static final String EXTRA_BURST_MAIN_SHOW_TAB = "burst_main_show_tab";

    public static final String EXTRA_LOGIN_TYPE = "login_type";

    public static final String EXTRA_PUBLISH_STAT_EVENT="publish_stat_event";
    public static final String EXTRA_PUBLISH_STAT_SRC="publish_stat_src";
    public static final int STAT_LEVEL_0=0;
    public static final int STAT_LEVEL_1=1;
    public static final int STAT_LEVEL_2=2;
    public static final int STAT_LEVEL_3=3;
    public static final int STAT_LEVEL_4=4;
    public static final int STAT_LEVEL_5=5;

    public final static String APP_CHANNEL_NAME = "yftv";

    public static final int FOLLOW_PAGE_TYPE_1 = 1;
    public static final int FOLLOW_PAGE_TYPE_2 = 2;
    public static final int FOLLOW_PAGE_TYPE_3 = 3;
    public static final int FOLLOW_PAGE_TYPE_4 = 4;

	public static final String EXTRA_PRIZE = "prize";

    /**
     * Same key text as EXTRA_ANONYMITY.
     */
    public static final String EXTRA_ANONYMITY_FLAG = "anonymity";
    public static final String EXTRA_DESTROY = "destroy";
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final String EXTRA_VIDEO_PATH = "video_path";


    public static final int OPTION_3 = 3;

    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;

    /**
     * String.format runs once at class load and yields "750x420"; it repeats the literals rather
     * than reading THUMB_WIDTH_LARGE and THUMB_HEIGHT_LARGE, so a size change must be made in both
     * places.
     */
    public static final String THUMB_SIZE_LARGE = String.format("%dx%d", 750, 420);

    public static final int THUMB_WIDTH_LARGE = 750;
    public static final int THUMB_HEIGHT_LARGE = 420;

    /**
     * SQUARE_SIDE equals both sides at 480, and SQUARE_SIZE formats to "480x480" from the width
     * and height fields, so changing those fields updates the string too.
     */
    public static final int SQUARE_WIDTH = 480;
    public static final int SQUARE_HEIGHT = 480;
    public static final int SQUARE_SIDE = 480;
    public static final String SQUARE_SIZE = String.format("%dx%d", SQUARE_WIDTH, SQUARE_HEIGHT);

    /**
     * WIDE_SIZE becomes "250x140"; 250 / 140 is about 1.79, close to 16:9 (1.78).
     */
    public static final int WIDE_WIDTH = 250;
    public static final int WIDE_HEIGHT = 140;
    public static final String WIDE_SIZE = String.format("%dx%d", WIDE_WIDTH, WIDE_HEIGHT);

    /**
     * SMALL_SIZE becomes "150x150".
     */
    public static final int SMALL_WIDTH = 150;
    public static final int SMALL_HEIGHT = 150;
    public static final String SMALL_SIZE = String.format("%dx%d", SMALL_WIDTH, SMALL_HEIGHT);

    /**
     * Unlike the other size groups, this pair has no "WxH" string, and both sides are 270, so the
     * pair describes a square.
     */
    public static final int TALL_WIDTH = 270;
    public static final int TALL_HEIGHT = 270;

}
