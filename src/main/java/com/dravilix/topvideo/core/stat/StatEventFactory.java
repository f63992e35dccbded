/*
 * Builds analytics events for video, topic, share, upload, message, settings and similar user
 * actions, and hands them to StatManager. Most trigger methods follow one pattern: create a
 * StatEvent, set its send type and the network value 65536, fill a LinkedHashMap with short string
 * keys, attach it with setParamList and call StatManager.getInstance(context).reportEvent. Many
 * events also carry the static sClassId, which stays -1 until updateClassId is called and is read
 * when each event is built, not when it is sent. The last group builds events from parallel key
 * and value arrays through createQuitStatEvent and reports them through triggerStatEvent.
 * createCategoryOperationEvent only returns its event, and two pairs of methods call
 * increaseEventValue instead of reportEvent.
 */
package com.dravilix.topvideo.core.stat;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.recorder.core.preview.NativePreviewRetriever;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.stat.SendType;
import com.dravilix.stat.StatEvent;
import com.dravilix.stat.StatManager;
import com.dravilix.stat.common.ActiveStatEvent;
import com.dravilix.stat.util.StatStringUtil;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.social.SocialPlatform;

import java.util.LinkedHashMap;

/**
 * Extending StatEvent lets these static builders call the inherited putNonNullValueIntoMap and
 * StatEvent.createStatEvent without qualification. The private constructor means the class is used
 * only through its static members.
 */
public class StatEventFactory extends StatEvent {
    /**
     * Log tag, used only by the coding event and the video detail open event.
     */
    private static final String TAG = "StatEventFactory";
    /**
     * Parameter key under which many events record the current sClassId value.
     */
    public static final String CLASS_ID = "class_id";
    public static final String PID = "pid";
    /**
     * Declared as an empty-string constant, while the methods below write "" literals directly
     * when they blank out a value.
     */
    private static final String EMPTY_VALUE = "";
    /**
     * Class id shared by every caller and every thread that builds events here. It starts at -1,
     * so events built before the first updateClassId call carry -1.
     */
    private static int sClassId = -1;

    /**
     * Stores the new class id and returns true only when it differs from the stored one. Example:
     * stored -1, call with 7 returns true and stores 7; a second call with 7 returns false and
     * changes nothing.
     */
    public static boolean updateClassId(int classid) {
        if (classid != sClassId) {
            sClassId = classid;
            return true;
        }
        return false;
    }
    
    /**
     * Private, so no instance of this factory is ever created; all behaviour lives in static
     * methods.
     */
    private StatEventFactory() {
        
    }

    /**
     * 创建一个退出时发送的stat事件。
     * 
     * @return the stat event
     */
    public static StatEvent createQuitStatEvent(String eventId, String[] keys, Object... values) {
        // createStatEvent pairs keys[i] with values[i], so the callers below must keep both arrays
        // in the same order and of the same length.
        StatEvent event = StatEvent.createStatEvent(eventId, keys, values);
        // Only the send type and network value are set here; the parameters already came from the
        // key and value arrays.
        event.setSendType(SendType.When_Quit);
        // Every event built in this class sets this same network value, 65536. Changing it in one
        // builder alone would make that event differ from all the others.
        event.setSendNetworkType(65536);
        return event;
    }
    
    /**
     * Divides epoch milliseconds by 1000 and truncates to an int count of seconds. Example: 5,999
     * ms becomes 5. Every "time"-style value computed here comes from this method or the same
     * inline expression.
     */
    public static int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }
    
    //-----------------------------------------------------------------------------------------------------
    
    /**
     * 专题展示事件
     * id 是专题id
     */
    private static final String TOPIC_ID = "tpid";
    /**
     * Event id for a topic being shown; TOPIC_ID is its topic key and is also reused by the topic
     * click events near the end.
     */
    private static final String TOPIC_SHOW = "tpc_show";
    /**
     * The string "time" is also the value of PLAY_START_TIME, SPLASH_SHOW_TIME, STAT_TIME and
     * INTERACTION_TIME, so these constants all name the same parameter key.
     */
    public static final String TIME = "time";
    
    /**
     * Records a topic display with the topic id, the current second from getCurrentTime and the
     * shared class id, in that order.
     */
    public static void triggerTopicShowEvent(Context context, String id){
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        // eventId is assigned directly as a field of StatEvent, unlike send type and network,
        // which go through setters.
        stat.eventId = TOPIC_SHOW;
        // A LinkedHashMap keeps insertion order, so the order of the put calls below is the order
        // in which the parameters appear in the event.
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, TOPIC_ID, id);
        putNonNullValueIntoMap(statParams, TIME, getCurrentTime());
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        // setParamList runs only after every value is in the map, so the event is reported with
        // its complete parameter set.
        stat.setParamList(statParams);
        // StatManager is looked up for each event through getInstance(context), so the caller must
        // pass a usable Context every time.
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    //-----------------------------------------------------------------------------------------------------
    
    /**
     * 视频点击来源
     * @param ly：来源
     * @param way：来源来自哪
     * @param url： url
     */
    // 来源搜索事件
    public static final String EVENTID_VIDEO_SOURCE_CLICK = "video_source";
    /**
     * "vid" is the video id key shared by most events below. INTERACTION_VID and PARSE_VID hold
     * the same string.
     */
    public static final String VID = "vid";
    public static final String PAGE_PAGE = "page";
    public static final String PAGE_PAGE_ID = "pageid";
    public static final String WAY = "way";
    public static final String WEB_URL = "url";
    public static final String SEARCH_SOURCE = "ly";
    /**
     * WAY_BY_* are the values callers pass as the way argument of triggerVideoSourceClick; the
     * method itself stores whatever int it receives.
     */
    public static final int WAY_BY_NAME = 1;
    public static final int WAY_BY_CHECK = 2;
    public static final int WAY_BY_ERROR = 3;
    
    /**
     * Records where a video was found. Unlike the topic and burst events, it adds no class id and
     * no timestamp; way is boxed to an Integer when it is put into the map.
     */
    public static void triggerVideoSourceClick(Context context, String vid, String page, String pageId, int way, String url, String ly){
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_VIDEO_SOURCE_CLICK;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VID, vid);
        putNonNullValueIntoMap(statParams, PAGE_PAGE, page);
        putNonNullValueIntoMap(statParams, PAGE_PAGE_ID, pageId);
        putNonNullValueIntoMap(statParams, WAY, way);
        putNonNullValueIntoMap(statParams, WEB_URL, url);
        putNonNullValueIntoMap(statParams, SEARCH_SOURCE, ly);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }

    //-----------------------------------------------------------------------------------------------------
    
    /**
     * 爆料视频点击事件
     * @param vid
     */
    private static final String BURST_V_CLICK = "dscls_v_click";
    /**
     * Key for the click timestamp in the burst click event, filled from getCurrentTime.
     */
    private static final String CLICK_TIME = "click_time";
    
    /**
     * Records a click on a burst video, with the video id, the current second and the class id.
     */
    public static void triggerBurstVClickEvent(Context context, String vid){
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = BURST_V_CLICK;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VID, vid);
        putNonNullValueIntoMap(statParams, CLICK_TIME, getCurrentTime());
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    //-----------------------------------------------------------------------------------------------------
    
    public static final String EVENTID_V_PLAY = "v_play";
    /**
     * Keys of the play event. FIRST_PLAY and VIDEO_PLAY are also used by the buffer event and the
     * detail open event.
     */
    public static final String HID = "hid";
    public static final String PLATFORM = "pf";
    public static final String TID = "tid";
    public static final String VIDEO_SOURCE = "vs";
    public static final String PLAY_REASON = "rea";
    public static final String PLAY_START_TIME = "time";
    public static final String PLAY_END_TIME = "etime";
    public static final String PLAY_TIME = "len";
    public static final String PLAY_NET_ENVIRONMENT = "net";
    public static final String FIRST_PLAY = "fir";
    public static final String VIDEO_PLAY = "vplay";

    /**
     * Reports one play session with the times and the length exactly as the caller computed them.
     * Nothing is derived here except the blanking of vs and the class id read.
     */
    public static void triggerVideoPlayEvent(Context context, String vid, String page, String pageId, String ly,
                    int way, int netType, int vs, int hid, int rea, int time, int etime, int len) {
        StatEvent stat = new StatEvent();
        // The play event is sent with SendType.Immediately, whereas most other events in this
        // class use SendType.When_Quit.
        stat.setSendType(SendType.Immediately);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_V_PLAY;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VID, vid);
        putNonNullValueIntoMap(statParams, PAGE_PAGE, page);
        putNonNullValueIntoMap(statParams, PAGE_PAGE_ID, pageId);
        putNonNullValueIntoMap(statParams, SEARCH_SOURCE, ly);
        putNonNullValueIntoMap(statParams, WAY, way);
        putNonNullValueIntoMap(statParams, HID, hid);
        putNonNullValueIntoMap(statParams, PLAY_NET_ENVIRONMENT, netType);
        // A video source of 0 is written as the empty string instead of the number. Example: vs 3
        // gives 3, vs 0 gives "". Because the two branches have different types, the conditional
        // yields an Object holding either a String or a boxed Integer.
        putNonNullValueIntoMap(statParams, VIDEO_SOURCE, vs == 0 ? "" : vs);
        putNonNullValueIntoMap(statParams, PLAY_REASON, rea);
        putNonNullValueIntoMap(statParams, PLAY_START_TIME, time);
        putNonNullValueIntoMap(statParams, PLAY_END_TIME, etime);
        putNonNullValueIntoMap(statParams, PLAY_TIME, len);
        // The class id goes last, after all the play fields, matching insertion order in the
        // LinkedHashMap.
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }

    
    //-----------------------------------------------------------------------------------------------------
    public static final String EVENTID_STAGNATE_PLAY = "stasis_time";
    /**
     * STAGNATE_TIME and STAY_TIME both hold "sta_time", so either constant refers to the same
     * parameter key.
     */
    public static final String STAGNATE_TIME = "sta_time";
    private static final String STAY_TIME = "sta_time";
    /**
     * "ent_time" is also the value of ENTER_APP_TIME, and the retain time event reuses this key.
     */
    private static final String STAY_ENTER_TIME = "ent_time";
    /**
     * 视频停留时间事件
     * @param vid
     * @param page
     * @param pageId
     * @param sta_time 停滞状态下的播放时长
     */
    public static void triggerVideoPlayStagnateEvent(Context context, String vid, String page, String pageId, long ent_time, int sta_time){
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_STAGNATE_PLAY;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VID, vid);
        putNonNullValueIntoMap(statParams, PAGE_PAGE, page);
        // A zero enter time is sent as "" rather than 0. Example: ent_time 0 gives "", ent_time
        // 1500 gives 1500L as a boxed Long.
        putNonNullValueIntoMap(statParams, STAY_ENTER_TIME, ent_time == 0 ? "" : ent_time);
        // The stalled duration gets the same rule: 0 becomes "", and any other value, negative
        // ones included, is sent as given.
        putNonNullValueIntoMap(statParams, STAY_TIME, sta_time == 0 ? "" : sta_time);
        putNonNullValueIntoMap(statParams, PAGE_PAGE_ID, pageId);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }
    //---------------------------------------------------------------------------------------------
    //视频下载事件的key
    public static final String EVENTID_VIDEO_DOWNLOAD = "v_dl";
    //下载方式
    public static final String DOWNLOAD_TYPE = "dl";
    
    /**
     * 视频下载事件
     * @param context
     * @param id 视频的mediaid，即vid
     * @param downloadType
     */
    public static void triggerVideoDownloadStatEvent(Context context, String id, int downloadType){
        // Records a video download with the vid, the caller's download type code and the class id.
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_VIDEO_DOWNLOAD;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VID, id);
        putNonNullValueIntoMap(statParams, DOWNLOAD_TYPE, downloadType);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    //---------------------------------------------------------------------------------------------
    /**
     * 播放缓冲事件
     * @param context
     * @param vid
     * @param isFirstBuffer 是否首次缓冲 1，0
     * 首次缓冲时长
     * 是否播放完成
     */
    public static final String EVENTID_BUFFER_TIME = "v_time";
    //首次缓冲所用时间
    public static final String PLAY_FIRST_BUFFER_TIME = "fbt";
    //标识是否用户播放完成
    public static final String PLAY_COMPLETE = "ed";
    //是否是拖动后的缓冲
    public static final String PLAY_SEEK = "seek";
    //CDN地址
    public static final String PLAY_CDN = "cdn";
    //加载速度
    public static final String PLAY_LOADING_RATE = "lrate";
    //码率
    public static final String PLAY_TOTAL_BITRATE = "trate";
    //缓冲原因
    public static final String PLAY_BUFFER_REASON = "buf";
    //缓冲率
    public static final String PLAY_BUFFER_RATE = "bra";
    /**
     * Last buffer-event key; buffer rate and buffer time arrive as Strings and are stored
     * unchanged.
     */
    public static final String PLAY_BUFFER_TIME = "btm";
    
    /**
     * Records buffering statistics. The three booleans are turned into 1 or 0, and the network
     * type is read from the device at build time instead of coming from the caller.
     */
    public static void triggerVideoBufferTimeEvent(Context context, String vid, boolean isFirstBuffer, int firstBufferTime,
            String cdn, int loadingRate, boolean isCompleteFinished, boolean seek, 
            long total_bitrate, String reason, String buffer_rate, String buffer_time){
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_BUFFER_TIME;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VID, vid);
        // Booleans are stored as ints. Example: isFirstBuffer true gives fir=1, false gives fir=0.
        int isFirstBufferInt = isFirstBuffer ? 1 : 0;
        putNonNullValueIntoMap(statParams, FIRST_PLAY, isFirstBufferInt);
        putNonNullValueIntoMap(statParams, PLAY_FIRST_BUFFER_TIME, firstBufferTime);
        // The network value comes from ActiveStatEvent.getNetworkTypeValue(context), unlike
        // triggerVideoPlayEvent, which takes netType as an argument.
        putNonNullValueIntoMap(statParams, PLAY_NET_ENVIRONMENT, ActiveStatEvent.getNetworkTypeValue(context));
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        int completeFinishedInt = isCompleteFinished ? 1 : 0;
        putNonNullValueIntoMap(statParams, PLAY_COMPLETE, completeFinishedInt);
        int seekInt = seek ? 1 : 0;
        putNonNullValueIntoMap(statParams, PLAY_SEEK, seekInt);
        putNonNullValueIntoMap(statParams, PLAY_CDN, cdn);
        putNonNullValueIntoMap(statParams, PLAY_LOADING_RATE, loadingRate);
        // total_bitrate is a long, so the map holds a boxed Long for "trate", while loadingRate is
        // a boxed Integer.
        putNonNullValueIntoMap(statParams, PLAY_TOTAL_BITRATE, total_bitrate);
        putNonNullValueIntoMap(statParams, PLAY_BUFFER_REASON, reason);
        putNonNullValueIntoMap(statParams, PLAY_BUFFER_RATE, buffer_rate);
        putNonNullValueIntoMap(statParams, PLAY_BUFFER_TIME, buffer_time);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }
    //---------------------------------------------------------------------------------------------
    /**
     * 视频解析统计
     * @param context
     * @param vid
     * @param url
     */
    
    public static final String EVENTID_PAR = "par";
    public static final String PARSE_VID = "vid";
    /**
     * PARSE_OK is "par", the same string as EVENTID_PAR: the event id and its success key share
     * that text.
     */
    public static final String PARSE_OK = "par";
    public static final String PARSE_REASON = "rea";
    public static final String PARSE_TIME = "len";
    public static final String PARSE_TYPE = "psr";
    public static final String PARSE_CJS = "cjs";
    public static final String PARSE_SJS = "sjs";
    /**
     * Records a video parse attempt: success as 1 or 0, the reason code, the parse duration as a
     * long, the parse type, the class id and two version strings. It is sent immediately.
     */
    public static void triggerAnalysisStatEvent(Context context, String vid, String url, boolean isAnalysisSuccess, 
            int reason, long parseTime, int parseType, String cjsVersion, String sjsVersion) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.Immediately);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_PAR;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VID, vid);
        putNonNullValueIntoMap(statParams, WEB_URL, url);
        // Success is stored as an int. Example: isAnalysisSuccess false gives par=0.
        putNonNullValueIntoMap(statParams, PARSE_OK, isAnalysisSuccess ? 1 : 0);
        putNonNullValueIntoMap(statParams, PARSE_REASON, reason);
        putNonNullValueIntoMap(statParams, PARSE_TIME, parseTime);
        putNonNullValueIntoMap(statParams, PARSE_TYPE, parseType);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        putNonNullValueIntoMap(statParams, PARSE_CJS, cjsVersion);
        putNonNullValueIntoMap(statParams, PARSE_SJS, sjsVersion);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }
    //---------------------------------------------------------------------------------------------
    /**
     * 视频分享统计
     * @param context
     * @param vid
     * @param platform
     * @param result
     * @param source
     */
    public static final String EVENTID_SHARE = "share";
    /**
     * Share result and share source keys; SHARE_RESULT_* and SHARE_SOURCE_* hold the values
     * callers usually pass.
     */
    public static final String SHARE_RESULT = "rs";
    public static final String SHARE_SOURCE = "ss";
    /**
     * Records one share attempt. platform is expected to be a PLATFORM_* value, for example from
     * transPlatform.
     */
    public static void triggerShareStatEvent(Context context, String vid, int platform, int result, int source) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_SHARE;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VID, vid);
        putNonNullValueIntoMap(statParams, PLATFORM, platform);
        putNonNullValueIntoMap(statParams, SHARE_RESULT, result);
        putNonNullValueIntoMap(statParams, SHARE_SOURCE, source);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }
    //---------------------------------------------------------------------------------------------
    public static final int SHARE_SOURCE_SERIES = 0;
    public static final int SHARE_SOURCE_LIST = 1;
    public static final int SHARE_SOURCE_DETAIL = 2;
    public static final int SHARE_SOURCE_FULL_SCREEN = 3;
    public static final int SHARE_SOURCE_END_PLAY = 4;
    public static final int SHARE_SOURCE_H5 = 5;
    public static final int SHARE_SOURCE_APP = 6;
    
    /**
     * Maps a SocialPlatform to the numeric platform code used in share events. A null argument
     * throws NullPointerException, because switching on a null enum does so in Java.
     */
    public static int transPlatform(SocialPlatform platform) {
        switch (platform) {
            case Weibo:
                return PLATFORM_SINA;
            case Wechat:
                return PLATFORM_WECHAT;
            case WechatMoments:
                return PLATFORM_WECHAT_CIRCLE;
            case WechatFavorite:
                return PLATFORM_WECHAT_FAVORITE;
            case QQ:
                return PLATFORM_QQ;
            case QZONE:
                return PLATFORM_QZONE;
            case LINK:
                return PLATFORM_LINK;
            // Any constant not listed above is reported as PLATFORM_SMS (1), so a newly added
            // SocialPlatform falls into this branch until it gets its own case.
            default:
                return PLATFORM_SMS;
        }
    }
    /**
     * Share result codes for the result argument: 0 fail, 1 success, 2 cancel.
     */
    public static final int SHARE_RESULT_FAIL = 0;
    public static final int SHARE_RESULT_SUCCESS = 1;
    public static final int SHARE_RESULT_CANCEL = 2;
    /**
     * Platform codes returned by transPlatform. The constants can appear after that method because
     * they are compile-time constants.
     */
    public static final int PLATFORM_SMS = 1;
    public static final int PLATFORM_WECHAT = 2;
    public static final int PLATFORM_WECHAT_CIRCLE = 3;
    public static final int PLATFORM_QQ = 4;
    public static final int PLATFORM_SINA = 5;
    public static final int PLATFORM_QZONE = 6;
    public static final int PLATFORM_LINK = 8;
    public static final int PLATFORM_WECHAT_FAVORITE = 9;
    
    /**
     * 编码统计：编码前后文件的md5、时长和分辨率，编码的开始和结束时间
     * @param context
     * @param resourceUrl 编码前文件
     * @param targetUrl 编码后文件
     */
    public static final String EVENTID_CODING = "dscls_coding";
    /**
     * Keys of the coding event: s-prefixed keys describe the file before encoding and e-prefixed
     * keys the file after it (md5, length, resolution).
     */
    public static final String CODING = "coding";
    public static final String CODING_ID = "id";
    public static final String CODING_STM = "stm";
    public static final String CODING_ETM = "etm";
    public static final String CODING_SSP = "ssp";
    public static final String CODING_ESP = "esp";
    public static final String CODING_SLEN = "slen";
    public static final String CODING_ELEN = "elen";
    public static final String CODING_SRE = "sre";
    public static final String CODING_ERE = "ere";
    
    /**
     * Reports an encoding run. It hashes the whole source and target files and probes each through
     * one NativePreviewRetriever for duration and resolution, so it does file I/O on the calling
     * thread. It is sent immediately.
     */
    public static void triggerCodingEvent(Context context, String id, boolean isCodingSuccess, long stime, long etime, String resourceUrl,
            String targetUrl) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.Immediately);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_CODING;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        
        putNonNullValueIntoMap(statParams, CODING_ID, id);
        // The success flag becomes 1 or 0 under the "coding" key.
        putNonNullValueIntoMap(statParams, CODING, isCodingSuccess ? 1 : 0);
        // Start and end times are expected in milliseconds and are stored as whole seconds, only
        // when positive. Example: stime 12,345 gives stm=12; stime 0 leaves stm out.
        if (stime > 0) {
            putNonNullValueIntoMap(statParams, CODING_STM, stime / 1000);
        }
        if (etime > 0) {
            putNonNullValueIntoMap(statParams, CODING_ETM, etime / 1000);
        }
        
        // One retriever is shared by both files: setDataSource for the target replaces the source,
        // and release runs once at the end.
        NativePreviewRetriever retr = new NativePreviewRetriever();
        
        // An empty or null path skips the md5, length and resolution keys for that file.
        if (!TextUtils.isEmpty(resourceUrl)) {
            // readBytes loads the entire file into memory before it is hashed, so memory use grows
            // with file size.
            final byte[] bytes = FileUtils.readBytes(resourceUrl);
            String srcMD5 = Md5Util.hashBytes(bytes);
            putNonNullValueIntoMap(statParams, CODING_SSP, srcMD5);
            // The try covers only the retriever calls. The md5 is already in the map, so a failed
            // probe still reports the hash, just without length and resolution.
            try {
                retr.setDataSource(resourceUrl);
                String len = String.valueOf(retr.getDuration());
                putNonNullValueIntoMap(statParams, CODING_SLEN, len);
                // Resolution is "width" + "x" + "height". Example: width 1280 and height 720 give
                // "1280x720".
                String ratio = retr.getWidth() + "x" + retr.getHeight();
                putNonNullValueIntoMap(statParams, CODING_SRE, ratio);
            } catch (Exception e) {
            }
        }
        
        // The target file goes through the same steps, hash first and then a guarded probe.
        if (!TextUtils.isEmpty(targetUrl)) {
            final byte[] encodeBytes = FileUtils.readBytes(targetUrl);
            String encodeMD5 = Md5Util.hashBytes(encodeBytes);
            putNonNullValueIntoMap(statParams, CODING_ESP, encodeMD5);
            try {
                retr.setDataSource(targetUrl);
                String len = String.valueOf(retr.getDuration());
                putNonNullValueIntoMap(statParams, CODING_ELEN, len);
                String ratio = retr.getWidth() + "x" + retr.getHeight();
                putNonNullValueIntoMap(statParams, CODING_ERE, ratio);
            } catch (Exception e) {
            }
        }
        // Reached even when either probe threw, because those exceptions were caught above, so the
        // retriever is released in those cases too.
        retr.release();
        
        stat.setParamList(statParams);
        // This event, like several below, also sets a key derived from the event through
        // createStatEventKey, after its parameters are set.
        stat.setStatEventKey(stat.createStatEventKey());
        
        StatManager.getInstance(context).reportEvent(stat);
        // Logs the full parameter map after reporting it.
        Log.d(TAG, "STAT_CODING " + statParams.toString());
    }
    
    
    public static final String EVENTID_PRE = "pre";
    public static final String PRE = "pre";
    /**
     * Reports the user's selected interests as a JSON array built by StatStringUtil.arrayToJson,
     * together with the current second.
     */
    public static void statInterestSelectedEvent(Context context, Object[] pres) {
        // A null or empty selection is replaced by a one-element array holding 0, so the event
        // always carries a non-empty array. Example: null becomes [0].
        if(pres == null || pres.length == 0){
            pres = new Integer[]{0};
        }
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.Immediately);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_PRE;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        
        putNonNullValueIntoMap(statParams, PRE, StatStringUtil.arrayToJson(pres));

        // Same value as getCurrentTime, computed inline.
        putNonNullValueIntoMap(statParams, TIME, (int) (System.currentTimeMillis() / 1000L));
        stat.setParamList(statParams);
        
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    
    public static final String EVENTID_PAGE = "page_enter";
    public static final String PAGE_LAST = "s_page";
    public static final String PAGE_LAST_ID = "s_pageid";
    public static final String PAGE_ENTER_TIME = "en_tm";
    public static final String PAGE_EXIT_TIME = "ex_tm";
    /**
     * Records a page visit with the previous page first, then the current page and the enter and
     * exit times as the longs the caller supplies.
     */
    public static void triggerPageEvent(Context context, String page, String pageId,
            String lastPage, String lastPageId, long enterTime, long exitTime){
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_PAGE;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        
        putNonNullValueIntoMap(statParams, PAGE_LAST, lastPage);
        putNonNullValueIntoMap(statParams, PAGE_LAST_ID, lastPageId);
        putNonNullValueIntoMap(statParams, PAGE_PAGE, page);
        putNonNullValueIntoMap(statParams, PAGE_PAGE_ID, pageId);
        putNonNullValueIntoMap(statParams, PAGE_ENTER_TIME, enterTime);
        putNonNullValueIntoMap(statParams, PAGE_EXIT_TIME, exitTime);
        stat.setParamList(statParams);
        // Sets the event key only after setParamList, the same order the other keyed events use.
        stat.setStatEventKey(stat.createStatEventKey());
        
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    //-----------------------------------------------------------------------------------------------------
    /** 
     * 上传完成
     * 
     */
    public static final String EVENTID_VIDEO_UPLOAD = "video_upload";
    /**
     * Keys of the upload event. The UPLOAD_NET_*, UPLOAD_RESULT_* and UPLOAD_REUPLOAD constants
     * are the values callers usually pass.
     */
    public static final String UPLOAD_MD = "md";
    public static final String UPLOAD_RUL = "rul";
    public static final String UPLOAD_START_TIME = "stime";
    public static final String UPLOAD_NET = "net";
    public static final String UPLOAD_ZONE = "zone";
    public static final String UPLOAD_RESULT = "result";
    public static final String UPLOAD_COMPLETE_TIME = "rtime";
    public static final int UPLOAD_NET_WIFI = 1;
    public static final int UPLOAD_NET_2G = 2;
    public static final int UPLOAD_NET_3G = 3;
    public static final int UPLOAD_NET_4G = 4;
    public static final int UPLOAD_NET_NONE = 5;
    public static final int UPLOAD_RESULT_SUCCESS = 0;
    public static final int UPLOAD_RESULT_EXCEPTION = 1;
    public static final int UPLOAD_REUPLOAD = 1;
    /**
     * Records a finished upload with the file md5, the ul flag, start and completion times, the
     * network code, the zone and the result code. It is sent immediately.
     */
    public static void triggerUploadCompleteStatEvent(Context context, String md5, int ul, long stime, int net, int zone, int rs, long rtime) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.Immediately);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_VIDEO_UPLOAD;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, UPLOAD_MD, md5);
        // The ul argument is stored under the "rul" key.
        putNonNullValueIntoMap(statParams, UPLOAD_RUL, ul);
        putNonNullValueIntoMap(statParams, UPLOAD_START_TIME, stime);
        putNonNullValueIntoMap(statParams, UPLOAD_NET, net);
        putNonNullValueIntoMap(statParams, UPLOAD_ZONE, zone);
        putNonNullValueIntoMap(statParams, UPLOAD_RESULT, rs);
        putNonNullValueIntoMap(statParams, UPLOAD_COMPLETE_TIME, rtime);
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    //-----------------------------------------------------------------------------------------------------
    /**
     * 自动任务视频操作事件
     * 
     */
    public static final String FREE_OPERATION = "free_operation";
    public static final String OPERATE = "op";
    public static final String OPERATE_TIME = "tm";
    /**
     * Records an operation on an auto-task video. Unlike most triggers, it returns early on bad
     * input instead of reporting.
     */
    public static void AutoTaskVideoEvent(Context context, String mediaId, int operation) {
        // A null context or an empty media id means nothing is built or reported.
        if (context == null || TextUtils.isEmpty(mediaId)) {
            return;
        }

        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = FREE_OPERATION;
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

        putNonNullValueIntoMap(map, VID, mediaId);
        putNonNullValueIntoMap(map, OPERATE, operation);
        // Stamped with the current second under "time".
        putNonNullValueIntoMap(map, TIME, getCurrentTime());
        stat.setParamList(map);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }

    //-----------------------------------------------------------------------------------------------------
    /**
     * 头条模块点击事件
     * 
     */
    public static final String DETAIL_MODULE = "mid";
    public static final String EVENT_ID_TOP_MODULE_CLICK = "topv_module";
    public static final String MODULE = "mod";
    public static final String SERIES_ID = "sid";
    /**
     * CHANNEL_ID is "pid", the same string as PID used by the category operation event.
     */
    public static final String CHANNEL_ID = "pid";
    public static final String MODULE_TYPE = "mtype";
    public static final int MODULE_SERIES = 1;
    public static final int MODULE_MORE = 2;
    public static final String MODULE_TYPE_HOTVIDEO = "hotvideo";
    public static final String MODULE_TYPE_BAOLIAO = "baoliao";
    public static final String MODULE_TYPE_TAOLUN = "taolun";
    
    /**
     * Records a click in a top-page module. module is stored as an int, mtype is usually one of
     * MODULE_TYPE_*, and url goes under the shared "url" key.
     */
    public static void triggerTopModuleClickEvent(Context context, int module,
            String sid, String vid, String pid, String mtype, String url) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENT_ID_TOP_MODULE_CLICK;
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(map, MODULE, module);
        putNonNullValueIntoMap(map, SERIES_ID, sid);
        putNonNullValueIntoMap(map, CHANNEL_ID, pid);
        putNonNullValueIntoMap(map, VID, vid);
        putNonNullValueIntoMap(map, MODULE_TYPE, mtype);
        putNonNullValueIntoMap(map, WEB_URL, url);
        stat.setParamList(map);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    /**
     * 专题
     * 
     */
    public static final String EVENT_ID_TOPIC_MODULE = "topic_module";
    /**
     * Sub-module type key; TOPIC_OPT_* are the operation codes callers pass as opType.
     */
    public static final String SUB_MODULE_TYPE = "stype";
    /**
     * Not final, unlike the constants around it, so its value can be reassigned at run time.
     */
    public static int OPERATE_SHARE = 2;
    public static final int TOPIC_OPT_DISPLAY = 1;
    public static final int TOPIC_OPT_CLICK = 2;
    public static final int TOPIC_OPT_PRAISE = 3;

    /**
     * Records an operation on a topic module. The topic id goes under "tid", the operation under
     * "op", and the current second under "time".
     */
    public static void triggerTopicModuleOptEvent(Context context, int topicId, String module,
            String stype, int opType, String videoId) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENT_ID_TOPIC_MODULE;
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(map, TID, topicId);
        putNonNullValueIntoMap(map, MODULE, module);
        putNonNullValueIntoMap(map, SUB_MODULE_TYPE, stype);
        putNonNullValueIntoMap(map, OPERATE, opType);
        putNonNullValueIntoMap(map, VID, videoId);
        putNonNullValueIntoMap(map, TIME, getCurrentTime());
        stat.setParamList(map);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }


    //-----------------------------------------------------------------------------------------------------
    public static final String EVENT_ID_PLAY_END = "play_end";

    /**
     * Records the end of playback. The module argument is written under the "op" key, not under
     * "mod".
     */
    public static void triggerPlayEndEvent(Context context, int module, String id) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENT_ID_PLAY_END;
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(map, OPERATE, module);
        putNonNullValueIntoMap(map, VID, id);
        stat.setParamList(map);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }

    //-----------------------------------------------------------------------------------------------------
    public static final String MODULE_TOP_ID = "1";
    public static final String MODULE_TOPIC_ID = "3";
    public static final String MODULE_TOPIC_DETAIL_ID = "4";
    public static final String MODULE_BURST_ID = "2";
    public static final String MODULE_FREE_GPRS_ID = "5";
    public static final String MODULE_VIDEO_DETAIL_ID = "6";
    public static final String MODULE_HOME_PAGE_ID = "7";
    public static final String MODULE_OTHER_PAGE_ID = "8";
    /**
     * Private key "module", used only by triggerRetainTimeEnd.
     */
    private static final String MODULE_ID = "module";
    public static final String MODULE_MY_BURST_ID = "9";
    public static final String MODULE_MY_DOWN_ID = "10";
    public static final String MODULE_MY_COLLECT_ID = "11";
    public static final String MODULE_MY_COMMENT_ID = "12";
    public static final String MODULE_MY_MESSAGE_ID = "13";
    public static final String MODULE_MY_HISTORY_ID = "14";
    public static final String MODULE_SETTING_ID = "15";

    public static final String EVENT_ID_BURST_SHOW = "dscls_module";
    /**
     * Key "type", used by the options event for the on/off code.
     */
    private static final String OPERATE_SET = "type";
    public static final String CONTENT = "con";

    /**
     * Records a burst module action. getCurrentTime is called twice, for "tm" and for "time", so
     * the two values differ when the calls fall on either side of a second boundary.
     */
    public static void triggerBurstShowEvent(Context context, int module, int operate, String content) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENT_ID_BURST_SHOW;
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(map, MODULE, module);
        putNonNullValueIntoMap(map, OPERATE, operate);
        putNonNullValueIntoMap(map, CONTENT, content);
        putNonNullValueIntoMap(map, OPERATE_TIME, getCurrentTime());
        putNonNullValueIntoMap(map, TIME, getCurrentTime());
        stat.setParamList(map);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }

    /**
     * These codes are not final, so they can be changed at run time. OPERATE_REPLAY and
     * OPERATE_CLICK_TOP both hold 1.
     */
    public static int OPERATE_REPLAY = 1;
    public static int OPERATE_SHOW = 0;
    public static int OPERATE_CLICK_TOP = 1;
    public static int OPERATE_CLICK_CONTENT = 2;
    public static int MODULE_CONTENT = 1;
    public static int MODULE_USER = 2;
    
    
    /**
     * 视频详情页开启事件
     * @param context
     * @param videoPlayBean
     * @param time
     * @param way
     */
    public static final String V_DETAIL = "v_detail";
    /**
     * Keys of the detail open event: whether a module was shown, and the time passed by the
     * caller.
     */
    public static final String V_MODULE = "vmd";
    public static final String V_DETAIL_TIME = "vdtime";
    /**
     * Records opening a video detail page. videoPlayBean must be non-null because its md field
     * supplies the vid. way decides whether the module id is added, and isVPlay decides whether
     * the network is added.
     */
    public static void triggerVideoDetailOpenStatEvent(Context context, VideoPlayBean videoPlayBean, int time, boolean isVMd, boolean isVPlay, int networkType, int way, String getPolymerMode) {
        Log.d(TAG, "triggerVideoDetailOpenStatEvent");
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = V_DETAIL;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        // The vid comes from the bean's md field, not from a separate argument.
        putNonNullValueIntoMap(statParams, VID, videoPlayBean.md);
        putNonNullValueIntoMap(statParams, V_MODULE, isVMd ? 1 : 0);
        putNonNullValueIntoMap(statParams, V_DETAIL_TIME, time);
        putNonNullValueIntoMap(statParams, VIDEO_PLAY, isVPlay ? 1 : 0);
        putNonNullValueIntoMap(statParams, WAY, way);
        // The module id ("mid") is added only when way equals 5. For any other way, getPolymerMode
        // is ignored.
        if (way == 5) {
            putNonNullValueIntoMap(statParams, DETAIL_MODULE, getPolymerMode);
        }
        // When isVPlay is false, networkType is ignored and the "net" key is left out.
        if (isVPlay) {
            // 只有播放的情况才记入播放网络
            putNonNullValueIntoMap(statParams, PLAY_NET_ENVIRONMENT, networkType);
        }
        stat.setParamList(statParams);
        
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    /**
     * 开机页展示事件
     */

    public static final int SPLASH_DEAL_NONE = 0;
    public static final int SPLASH_DEAL_INTOAD = 1;
    public static final int SPLASH_DEAL_SKIP = 2;
    /** 开机页id*/
    public static final String SPLASH_ID = "sid";
    /** 开机页点击后处理方式，0无，1为进入广告，2为跳过*/
    public static final String SPLASH_DEAL_TYPE = "deal";
    /* 展示时间点 */
    public static final String SPLASH_SHOW_TIME = "time";
    /** 开机页视频播放时间*/
    public static final String SPLASH_PLAY_DURATION = "sec";
    
    /**
     * Event id for the splash screen; SPLASH_ID shares the "sid" string with SERIES_ID.
     */
    public static final String EVENTID_SPLASH_DEAL = "splash_screen";
    
    /**
     * 开机页展示触发
     */
    public static void triggerSplashScreenStatEvent(Context context, String cid, int type, long showTime, int playDuration) {
        // Records a splash display with its id, handling code, show time and play duration, all
        // stored as the caller passes them.
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_SPLASH_DEAL;
        
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, SPLASH_ID, cid);
        putNonNullValueIntoMap(statParams, SPLASH_DEAL_TYPE, type);
        putNonNullValueIntoMap(statParams, SPLASH_SHOW_TIME, showTime);
        putNonNullValueIntoMap(statParams, SPLASH_PLAY_DURATION, playDuration);
        
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);     
    }
    
    /********消息统计*********/
    public static final String EVENTID_MSG_RECEIVE = "message_receive";
    /**
     * Message events share the "mid" and "mtype" keys. MSG_TYPE_LOCAL is one value a caller can
     * pass as type.
     */
    public static final String EVENTID_MSG_DEAL = "message_deal";
    public static final String MSG_ID = "mid";
    public static final String MSG_TYPE = "mtype";
    public static final String MSG_TYPE_LOCAL = "bd";
    public static final String MSG_RECEIVE_TIME = "receivetime";
    public static final String MSG_DEAL_STATUS = "dealstatus";
    public static final String MSG_SHOW_STATUS = "showstatus";
    public static final String MSG_DEAL_TIME = "dealtime";
    /**
     * STATUS_SHOW and STATUS_DEAL are both 1, and STATUS_NOT_SHOW and STATUS_DELETE are both 2, so
     * the right pair depends on which event is being built.
     */
    public static final int STATUS_SHOW = 1;
    public static final int STATUS_DEAL= 1;
    public static final int STATUS_NOT_SHOW= 2;
    public static final int STATUS_DELETE= 2;
    
    /** 消息接受到统计**/
    public static void triggerMsgReceiveEvent(Context context, String msgId, String type, int isShowed, long receiveTime) {
        // Records a received message. It is sent immediately, and the show status is written as
        // text.
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.Immediately);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_MSG_RECEIVE;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, MSG_ID, msgId);
        putNonNullValueIntoMap(statParams, MSG_TYPE, type);
        // The int status is turned into a String. Example: 1 becomes "1".
        putNonNullValueIntoMap(statParams, MSG_SHOW_STATUS, String.valueOf(isShowed));
        // A receive time of 0 or less is sent as "". Example: -1 gives "", 1200 gives 1200L.
        putNonNullValueIntoMap(statParams, MSG_RECEIVE_TIME, receiveTime > 0 ? receiveTime : "");
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    /** 消息处理统计**/
    public static void triggerMsgDealEvent(Context context, String msgId, String type, int dealStatus, long dealTime){
        // Records how a message was handled, with the same text conversion for the status and the
        // same blanking of a non-positive time as the receive event.
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.Immediately);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_MSG_DEAL;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, MSG_ID, msgId);
        putNonNullValueIntoMap(statParams, MSG_TYPE, type);
        putNonNullValueIntoMap(statParams, MSG_DEAL_STATUS, String.valueOf(dealStatus));
        putNonNullValueIntoMap(statParams, MSG_DEAL_TIME, dealTime > 0 ? dealTime : "");
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    /********视频详情页返回方式统计*********/
    public static final String EVENTID_VIDEO_DETAIL_RETURN_METHOD = "return_method";
    private static final String VIDEO_DETAIL_RETURN_METHOD_BY_CLICK = "click";
    private static final String VIDEO_DETAIL_RETURN_METHOD_BY_BACK = "back";

    /**
     * Counts a return from the detail page by click. Both counters are seeded to 0 in the event,
     * and only the click counter is increased, through increaseEventValue instead of reportEvent.
     */
    public static void triggerVideoDetailMethodReturnByClick(Context context) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_VIDEO_DETAIL_RETURN_METHOD;

        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        // Both keys start at 0 so the event always carries the click and back counters, whichever
        // one this call increases.
        putNonNullValueIntoMap(statParams, VIDEO_DETAIL_RETURN_METHOD_BY_CLICK, 0);
        putNonNullValueIntoMap(statParams, VIDEO_DETAIL_RETURN_METHOD_BY_BACK, 0);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        // Increases the "click" value by 1 on this event rather than reporting a fresh event.
        StatManager.getInstance(context).increaseEventValue(stat, VIDEO_DETAIL_RETURN_METHOD_BY_CLICK, 1);
    }
    
    /**
     * Same event shape as the click variant, but the increase goes to the "back" key.
     */
    public static void triggerVideoDetailMethodReturnByBack(Context context) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_VIDEO_DETAIL_RETURN_METHOD;

        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VIDEO_DETAIL_RETURN_METHOD_BY_CLICK, 0);
        putNonNullValueIntoMap(statParams, VIDEO_DETAIL_RETURN_METHOD_BY_BACK, 0);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).increaseEventValue(stat, VIDEO_DETAIL_RETURN_METHOD_BY_BACK, 1);
    }
    
    /********小窗口播放点关闭开启 统计*********/
    public static final String EVENTID_SMALL_SCREEN = "m_window_usage";
    private static final String SMALL_SCREEN_OPEN = "open";
    private static final String SMALL_SCREEN_CLOSE = "close";

    /**
     * Counts opening the small playback window. It shares its event shape with
     * triggerSmallScreenClose, and only the key passed to increaseEventValue differs.
     */
    public static void triggerSmallScreenOpen(Context context) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_SMALL_SCREEN;

        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, SMALL_SCREEN_OPEN, 0);
        putNonNullValueIntoMap(statParams, SMALL_SCREEN_CLOSE, 0);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        // Adds 1 to "open"; the "close" value stays at its seeded 0 in this event.
        StatManager.getInstance(context).increaseEventValue(stat, SMALL_SCREEN_OPEN, 1);
    }
    
    /**
     * Counts closing the small window by adding 1 to the "close" key.
     */
    public static void triggerSmallScreenClose(Context context) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_SMALL_SCREEN;

        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, SMALL_SCREEN_OPEN, 0);
        putNonNullValueIntoMap(statParams, SMALL_SCREEN_CLOSE, 0);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).increaseEventValue(stat, SMALL_SCREEN_CLOSE, 1);
    }
    
    /********选项设置选项*********/
    public static final int ID_OPTION_SET_AUTO_PLAY = 1;
    public static final int ID_OPTION_SET_AUTO_TASK = 2;
    public static final int ID_OPTION_SET_LOAD_IMAGE = 3;
    public static final int ID_OPTION_SET_PUSH = 4;
    public static final int ID_OPTION_SET_SMALL_SCREEN = 5;
    public static final int ID_OPTION_SET_NIGHT_THEME = 6;
    public static final int ID_OPTION_SET_NETWORK = 7;
    public static final int ID_OPTION_SET_DEFINITION = 8;
    public static final int ID_OPTION_SET_SAVE_VIDEO = 9;
    public static final String EVENTID_OPTIONS = "options_set";
    private static final String OPTIONS = "optn";

    /**
     * Records a settings change with the option id under "optn", the change code under "type" and
     * the class id.
     */
    public static void triggerOptionSetChange(Context context, int  id, int type) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_OPTIONS;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, OPTIONS, id);
        putNonNullValueIntoMap(statParams, OPERATE_SET, type);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    /**
     * Turns a boolean into the change code. Example: enable true sends 1, false sends 2, so 0 is
     * never produced here.
     */
    public static void triggerOptionSetChange(Context context, int id, boolean enable) {
        triggerOptionSetChange(context, id, enable ? 1 : 2);
    } 
    
    /********进入应用时间*********/
    public static final String ENTER_APP_TIME = "ent_time";

    
    /********用户停留时间*********/
    public static final String STAT_TIME = "time";
    /**
     * Event id of the retain time event.
     */
    private static final String RETAIN_TIME = "retain_time";
    /**
     * Records how long a module was used. The module id goes under "module", and the enter and
     * start values reuse the "ent_time" and "sta_time" keys of the stagnate event.
     */
    public static void triggerRetainTimeEnd(Context context, String mModule, long mEnterTime, long mStartTime) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = RETAIN_TIME;

        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, MODULE_ID, mModule);
        putNonNullValueIntoMap(statParams, STAY_ENTER_TIME, mEnterTime > 0 ? mEnterTime : "");
        // mStartTime is stored under "sta_time", and a value of 0 or less becomes "" just as the
        // enter time does.
        putNonNullValueIntoMap(statParams, STAY_TIME, mStartTime > 0 ? mStartTime : "");
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }

    /********推送展示和点击统计*********/
    public static final String EVENTID_PUSH_SHOW = "news_show";
    public static final String EVENTID_PUSH_CLICK = "news_click";
    public static final String PUSH_SYS = "sys";
    /**
     * PUSH_TYPE is the key "nid"; PUSH_TYPE_* are the values callers pass as nid.
     */
    public static final String PUSH_TYPE = "nid";
    public static final int PUSH_TYPE_VIDEO = 1;
    public static final int PUSH_TYPE_WEB = 2;
    public static final int PUSH_TYPE_TOPIC = 3;
    /**
     * Records a push notification shown. It is sent immediately with the vid, the push type, the
     * push system code, the way and the class id.
     */
    public static void triggerPushShowStatEvent(Context context, String vid, int nid, int push_sys, int way) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.Immediately);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_PUSH_SHOW;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VID, vid);
        putNonNullValueIntoMap(statParams, PUSH_TYPE, nid);
        putNonNullValueIntoMap(statParams, PUSH_SYS, push_sys);
        putNonNullValueIntoMap(statParams, WAY, way);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }

    /**
     * Same parameters as the show event, but under the click event id.
     */
    public static void triggerPushClickStatEvent(Context context, String vid, int nid, int push_sys, int way) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.Immediately);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_PUSH_CLICK;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, VID, vid);
        putNonNullValueIntoMap(statParams, PUSH_TYPE, nid);
        putNonNullValueIntoMap(statParams, PUSH_SYS, push_sys);
        putNonNullValueIntoMap(statParams, WAY, way);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        stat.setParamList(statParams);
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    /********活动事件触发*********/
    public static final String EVENT_ID_ACTIVITY = "activity";

    /**
     * 活动事件，url为活动链接，operation大于0时才记录
     */
    public static void triggerActivityEvent(Context context, String url, int operation) {
        // Nothing is reported when the context is null or the url is empty.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.Immediately);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENT_ID_ACTIVITY;
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(map, WEB_URL, url);
        // Operation codes of 0 or less are left out, so "op" appears only for positive values.
        if (operation > 0) {
            putNonNullValueIntoMap(map, OPERATE, operation);
        }
        // The activity timestamp goes under "tm", not under "time".
        putNonNullValueIntoMap(map, OPERATE_TIME, getCurrentTime());
        stat.setParamList(map);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }

    /**
     * 通过分类删除，添加和排序操作
     * eg: 添加删除分类 传递参数 channelId，operationType
     * eg: 排序 传递参数：channelId
     */
    public static StatEvent createCategoryOperationEvent(int channelId, int operationType) {
        // Builds a tab edit event but does not report it; the caller must pass the result to
        // triggerStatEvent or report it in another way.
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_TAB_OPER;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        // The channel id is stored as a String under "pid", while the operation code stays an int
        // under "edit".
        putNonNullValueIntoMap(statParams, PID, String.valueOf(channelId));
        putNonNullValueIntoMap(statParams, TAB_EDIT, operationType);
        putNonNullValueIntoMap(statParams, CLASS_ID, sClassId);
        putNonNullValueIntoMap(statParams, TIME, (int)(System.currentTimeMillis() / 1000L));
        stat.setParamList(statParams);
        // The event has no key set through createStatEventKey, unlike many of the reported events.
        return stat;
    }

    /****渠道操作用户是删除还是添加****/
    public static final int CATEGORY_OPERATION_TYPE_DELETE = 0;
    public static final int CATEGORY_OPERATION_TYPE_ADD = 1;
    public static final int CATEGORY_OPERATION_TYPE_SORT = 2;
    
    /**
     * Declared after createCategoryOperationEvent, which reads it; that is allowed because it is a
     * compile-time constant.
     */
    public static final String EVENTID_TAB_OPER = "tab_oper";
    public static final String TAB_EDIT = "edit";
    
    /**
     * 草稿箱
     * id   草稿id
     * deal 处理类型   进入编辑页（1），清除草稿（0）
     *      应用场景    用户如果要恢复草稿，则进入编辑页，否则清除草稿
     * oper 封面操作  1，用户挑选了封面，0，默认封面
     *      应用场景   挑选封面default，则后面的数值是0
     * result 结果
     *      1，发布视频
     *      0，退出草稿
     *      2，草稿箱保存
     */
    public static final String EVENTID_DRAFT = "drafts_dscls_deal";
    /**
     * Keys of the draft event. DRAFT_DEAL_*, DRAFT_COVER_OPERATION_* and DRAFT_RESULT_* hold their
     * values.
     */
    public static final String DRAFT_ID = "id";
    public static final String DRAFT_DEAL = "deal";
    public static final String DRAFT_COVER_OPERATION = "oper";
    public static final String DRAFT_RESULT = "result";
    
    //处理方式
    public static final int DRAFT_DEAL_DELETE = 0;
    public static final int DRAFT_DEAL_ENTER = 1;
    //封面操作
    public static final int DRAFT_COVER_OPERATION_DEFAULT_COVER = 0;
    public static final int DRAFT_COVER_OPERATION_PICK_COVER = 1;
    //result 类型
    public static final int DRAFT_RESULT_QUIT = 0;
    public static final int DRAFT_RESULT_PUBLISH = 1;
    public static final int DRAFT_RESULT_STORE = 2;
    
    /**
     * Records the outcome of a draft: the draft id, the deal code, the cover choice and the
     * result, as the caller supplies them, with no class id.
     */
    public static void triggerDraftEvent(Context context, String id, int deal, int cover_oper, int result) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_DRAFT;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, DRAFT_ID, id);
        putNonNullValueIntoMap(statParams, DRAFT_DEAL, deal);
        putNonNullValueIntoMap(statParams, DRAFT_COVER_OPERATION, cover_oper);
        putNonNullValueIntoMap(statParams, DRAFT_RESULT, result);
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    /**
     * 视频互动统计事件
     * @param context
     * @param vid
     * @param page
     * @param pageId
     * @param type
     */
    public static final String EVENTID_INTERACTION = "interaction";
    public static final String INTERACTION_VID = "vid";
    public static final String INTERACTION_PAGE = "page";
    public static final String INTERACTION_PAGEID = "pageid";
    public static final String INTERACTION_TYPE = "type";
    public static final String INTERACTION_SUB_TYPE = "subtype";
    public static final String INTERACTION_TIME = "time";
    /**
     * Values for the type argument of the interaction event.
     */
    public static final String SMT_LIKE = "like";
    public static final String SMT_PRAISE = "praise";
    public static final String SMT_COMMENT = "comment";
    
    /**
     * Passes -1 as subtype, which the full overload treats as no subtype, so the "subtype" key is
     * left out.
     */
    public static void triggerInteractionEvent(Context context, String vid, String page, String pageId, String type) {
        triggerInteractionEvent(context, vid, page, pageId, type, -1);
    }
    
    /**
     * Records a like, praise or comment on a video together with the page it came from and the
     * current second.
     */
    public static void triggerInteractionEvent(Context context, String vid, String page, String pageId, String type, int subtype) {
        StatEvent stat = new StatEvent();
        stat.setSendType(SendType.When_Quit);
        stat.setSendNetworkType(65536);
        stat.eventId = EVENTID_INTERACTION;
        LinkedHashMap<String, Object> statParams = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(statParams, INTERACTION_VID, vid);
        putNonNullValueIntoMap(statParams, INTERACTION_PAGE, page);
        putNonNullValueIntoMap(statParams, INTERACTION_PAGEID, pageId);
        putNonNullValueIntoMap(statParams, INTERACTION_TYPE, type);
        // Only a positive subtype is written. Example: -1 or 0 leaves the key out, 2 adds
        // subtype=2.
        if(subtype > 0){
            putNonNullValueIntoMap(statParams, INTERACTION_SUB_TYPE, subtype);
        }
        putNonNullValueIntoMap(statParams, INTERACTION_TIME, getCurrentTime());
        stat.setParamList(statParams);
        stat.setStatEventKey(stat.createStatEventKey());
        StatManager.getInstance(context).reportEvent(stat);
    }
    
    
    /**
     * 上报未提供特定统计接口的事件
     * @param context
     * @param statEvent
     */
    public static void triggerStatEvent(Context context, StatEvent statEvent) {
        // Reports an event built elsewhere, such as one from createQuitStatEvent or
        // createCategoryOperationEvent, without changing it.
        StatManager.getInstance(context).reportEvent(statEvent);
    }
    //-----------------------------------------------------------------------------------------------------
    // Player events: video on demand by source, failed playback by cause, play duration, topic clicks.
    public static final String EVENTID_VIDEO_ON_DEMAND = "v_demand";
    public static final String EVENTID_VIDEO_RATE_FAIL = "v_rate_fail";
    public static final String EVENTID_VIDEO_PLAY_DURATION = "v_duration";
    public static final String EVENTID_TOPIC_V_CLICK = "topic_vclick";
    public static final String EVENTID_BURST_TOPIC_CLICK = "burst_topic_click";
    /**
     * Keys shared by the on-demand, rate-fail and duration events built from key arrays below.
     */
    public static final String DEMAND_SOURCE = "src";
    public static final String FAIL_TYPE = "type";
    public static final String CATEGORY_ID = "cid";
    public static final String TOPIC_TITLE = "title";
    public static final String PLAY_FINISH = "fin";
    public static final String BUFFER_TIME = "buf";
    public static final String TASK_STATUS = "status";
    /**
     * Source codes 1 to 6 for where an on-demand play started; each has a public wrapper method
     * below.
     */
    public static final int DEMAND_IN_BURST = 1;
    public static final int DEMAND_IN_CATEGORY_LIST = 2;
    public static final int DEMAND_IN_COMMENT = 3;
    public static final int DEMAND_IN_OFFLINE_LIST = 4;
    public static final int DEMAND_IN_PLAY_HISTORY = 5;
    public static final int DEMAND_IN_PUSH = 6;
    /**
     * Failure codes 1 to 3 for the rate-fail event, one per wrapper.
     */
    public static final int FAIL_NETWORK = 1;
    public static final int FAIL_DECODE = 2;
    public static final int FAIL_ANALYSIS = 3;

    /**
     * All on-demand wrappers lead here. Seven keys are paired by position with seven values; a
     * wrapper with no value for a slot passes null.
     */
    private static void triggerVideoOnDemand(Context context, int source, String vid, Object cid, Object vs, Object hid,
            Object status) {
        // The order of the values must match the key array exactly. Example: cid is third, so it
        // lands under "cid".
        triggerStatEvent(context, createQuitStatEvent(EVENTID_VIDEO_ON_DEMAND,
                new String[]{DEMAND_SOURCE, VID, CATEGORY_ID, VIDEO_SOURCE, HID, TASK_STATUS, CLASS_ID},
                source, vid, cid, vs, hid, status, sClassId));
    }

    /**
     * cid arrives as an int and is boxed when passed as an Object; hid and status are null here.
     */
    public static void triggerVideoOnDemandInBurst(Context context, String vid, int cid, Object vs) {
        triggerVideoOnDemand(context, DEMAND_IN_BURST, vid, cid, vs, null, null);
    }

    /**
     * Only the category list source supplies an hid value.
     */
    public static void triggerVideoOnDemandInCategoryList(Context context, String vid, int cid, Object vs, Object hid) {
        triggerVideoOnDemand(context, DEMAND_IN_CATEGORY_LIST, vid, cid, vs, hid, null);
    }

    /**
     * From comments, only the vid is known, so every optional slot is null.
     */
    public static void triggerVideoOnDemandInComment(Context context, String vid) {
        triggerVideoOnDemand(context, DEMAND_IN_COMMENT, vid, null, null, null, null);
    }

    /**
     * The offline task status fills the "status" slot, which no other source uses.
     */
    public static void triggerVideoOnDemandInOfflineList(Context context, String vid, Object taskStatus, Object vs) {
        triggerVideoOnDemand(context, DEMAND_IN_OFFLINE_LIST, vid, null, vs, null, taskStatus);
    }

    public static void triggerVideoOnDemandInPlayHistory(Context context, String vid, Object vs) {
        triggerVideoOnDemand(context, DEMAND_IN_PLAY_HISTORY, vid, null, vs, null, null);
    }

    public static void triggerVideoOnDemandInPush(Context context, String vid, Object vs) {
        triggerVideoOnDemand(context, DEMAND_IN_PUSH, vid, null, vs, null, null);
    }

    /**
     * Shared builder for failed playback. Five keys are matched by position with the failure type,
     * vid, tid, title and class id.
     */
    private static void triggerVideoRateFail(Context context, int type, String vid, Object tid, String title) {
        triggerStatEvent(context, createQuitStatEvent(EVENTID_VIDEO_RATE_FAIL,
                new String[]{FAIL_TYPE, VID, TID, TOPIC_TITLE, CLASS_ID}, type, vid, tid, title, sClassId));
    }

    /**
     * Network failures pass no title.
     */
    public static void triggerVideoRateNetworkFailStatEvent(Context context, String vid, Object tid) {
        triggerVideoRateFail(context, FAIL_NETWORK, vid, tid, null);
    }

    /**
     * Decode failures also pass no title.
     */
    public static void triggerVideoRateDecodeFailStatEvent(Context context, String vid, Object tid) {
        triggerVideoRateFail(context, FAIL_DECODE, vid, tid, null);
    }

    /**
     * Only parse failures pass a topic title.
     */
    public static void triggerVideoRateAnalysisFailStatEvent(Context context, String vid, Object tid, String title) {
        triggerVideoRateFail(context, FAIL_ANALYSIS, vid, tid, title);
    }

    /**
     * @param duration   how long was played
     * @param bufferTime time spent buffering, -1 when unknown
     */
    public static void triggerVideoPlayDurationEvent(Context context, String vid, Object tid, boolean firstPlay,
            boolean finish, int duration, int bufferTime) {
        // The booleans become 1 or 0, and bufferTime is passed through unchanged, so the -1 for
        // unknown reaches the event as -1.
        triggerStatEvent(context, createQuitStatEvent(EVENTID_VIDEO_PLAY_DURATION,
                new String[]{VID, TID, FIRST_PLAY, PLAY_FINISH, PLAY_TIME, BUFFER_TIME, CLASS_ID},
                vid, tid, firstPlay ? 1 : 0, finish ? 1 : 0, duration, bufferTime, sClassId));
    }

    /**
     * Records a video click inside a topic, under the same "tpid" key as the topic show event.
     */
    public static void triggerTopicVClickEvent(Context context, String vid, String topicId) {
        triggerStatEvent(context, createQuitStatEvent(EVENTID_TOPIC_V_CLICK,
                new String[]{VID, TOPIC_ID, CLASS_ID}, vid, topicId, sClassId));
    }

    /**
     * Records a topic click in the burst module with only the topic id and the class id.
     */
    public static void triggerTopicClickEventInBurst(Context context, String topicId) {
        triggerStatEvent(context, createQuitStatEvent(EVENTID_BURST_TOPIC_CLICK,
                new String[]{TOPIC_ID, CLASS_ID}, topicId, sClassId));
    }
}
