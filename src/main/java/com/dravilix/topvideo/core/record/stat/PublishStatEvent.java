/*
 * Builds one statistics event for the video publish flow. Callers set its fields through chained
 * setters, choosing values from the string constants declared here. The object can travel between
 * components as a Parcelable; the parcel constructor reads the fields back in the same order
 * writeToParcel writes them. trigger() wraps the fields in a StatEvent with a fixed event id and
 * hands it to StatEventFactory. It then clears the shared static reference.
 */
package com.dravilix.topvideo.core.record.stat;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.stat.SendType;
import com.dravilix.stat.StatEvent;
import com.dravilix.topvideo.core.stat.StatEventFactory;

import java.util.LinkedHashMap;

/**
 * @ClassName PublishStatEvent
 * @Description 点播-发布页统计事件类
 *
 */
public class PublishStatEvent implements Parcelable, BaseJsonData {

    /**
     * Shared instance that other code can fill in across screens; trigger() sets it back to null
     * after sending, whichever instance trigger() was called on.
     */
    public static PublishStatEvent event = null;


    public static final String CUT_YES = "1";
    public static final String CUT_NO = "0";

    public static final String EDIT_QUIT = "0";
    public static final String EDIT_NEXT = "1";

    public static final String OPER_DEFAULT_COVER = "0";
    public static final String OPER_PICK_COVER = "1";

    public static final String RESULT_QUIT = "0";
    public static final String RESULT_PUBLISH = "1";
    public static final String RESULT_STORE = "2";

    public static final String RECD_QUIT = "0";
    public static final String RECD_EDIT_WITH_ONE = "1";
    public static final String RECD_EDIT_WITH_SEVERAL = "2";
    public static final String RECD_IMPORT = "";

    public static final String OTPT_QUIT = "0";
    public static final String OTPT_RECORD = "1";
    public static final String OTPT_IMPORT = "2";
    public static final String OTPT_CONFIRM_QUIT = "3";
    public static final String OTPT_GO_2_TOPIC = "4";

    public static final String SRC_TOP_VIDEO = "entrance";
    public static final String SRC_FANS = "fans";
    public static final String SRC_MY_REPORTS = "mydscls";
    /**
     * Format pattern for generateSrcTopicValue; topic id 15 becomes "topic15".
     */
    public static final String SRC_TOPIC_LOCAL = "topic%d";
    public static final String SRC_BURST = "dscls";
    /**
     * For example, generateSrcWebValue("news") gives "web_news", while a null or empty name gives
     * "web_web".
     */
    public static final String SRC_WEB_LOCAL = "web_%s";//在%s处放置的是网络页的名字；网络页名为空时默认传递"web"
    public static final String SRC_HOME_PAGE = "homepage";

    public static final String STAT_SRC_WEB = "web";
    public static final String STAT_SRC_MAKE_BIG_NEWS = "activity";

    public static final String TAG = "PublishStatEvent";

    private static final String STAT_KEY_SRC = "src";
    private static final String STAT_KEY_OTPT = "otpt";//输出动作
    private static final String STAT_KEY_RECD = "recd";//录制是否导入图库已经拍了多少个视频,0：离开，1、2：有下一步的多视频编辑
    private static final String STAT_KEY_VIDEO_ID = "id";
    private static final String STAT_KEY_CUT = "cut";//是否使用了裁剪
    private static final String STAT_KEY_EDIT = "edit";//拼接页后续有没有动作
    private static final String STAT_KEY_OPER = "oper";//封面是默认还是选取的帧图
    private static final String STAT_KEY_RESULT = "result";//输出的结果，上传，放草稿箱，离开不上传


    /**
     * Event id stamped on every StatEvent that trigger() builds.
     */
    private static final String EVENT_ID = "dscls_records";


    /**
     * 构造帖子发布来源
     * @param topicId 话题id
     */
    public static String generateSrcTopicValue(int topicId) {
        // Formats the id with the %d pattern; a negative id such as -1 gives "topic-1".
        return String.format(SRC_TOPIC_LOCAL, topicId);
    }

    /**
     * 构造网络页录制拍摄来源
     * @param webName 网络页名
     */
    public static String generateSrcWebValue(String webName) {
        //若网络页名为空，以默认的"web"进行传递
        return String.format(SRC_WEB_LOCAL, TextUtils.isEmpty(webName) ? STAT_SRC_WEB : webName);
    }

    /**
     * All eight fields start as empty strings, so fields that are never set still reach trigger()
     * as empty values rather than null.
     */
    private String src = "";

    private String otpt = "";
    private String recd = "";

    private String videoId = "";

    private String cut = "";
    private String edit = "";
    private String oper = "";
    private String result = "";

    public PublishStatEvent() {

    }

    /**
     * Must read in the exact order writeToParcel writes: src, otpt, recd, videoId, cut, edit,
     * oper, result. Any change to one method needs the same change to the other.
     */
    protected PublishStatEvent(Parcel in) {
        src = in.readString();
        otpt = in.readString();
        recd = in.readString();
        videoId = in.readString();
        cut = in.readString();
        edit = in.readString();
        oper = in.readString();
        result = in.readString();
    }

    /**
     * Required by Parcelable to rebuild instances through the parcel constructor.
     */
    public static final Creator<PublishStatEvent> CREATOR = new Creator<PublishStatEvent>() {
        @Override
        public PublishStatEvent createFromParcel(Parcel in) {
            return new PublishStatEvent(in);
        }

        @Override
        public PublishStatEvent[] newArray(int size) {
            return new PublishStatEvent[size];
        }
    };

    /**
     * Every setter returns this, so calls chain, e.g. new
     * PublishStatEvent().setSrc(SRC_FANS).setResult(RESULT_PUBLISH).trigger(context).
     */
    public PublishStatEvent setSrc(String srcType) {
        this.src = srcType;
        return this;
    }

    public PublishStatEvent setOtpt(String otptAction) {
        this.otpt = otptAction;
        return this;
    }

    public PublishStatEvent setRecd(String recdAction) {
        this.recd = recdAction;
        return this;
    }

    public PublishStatEvent setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public PublishStatEvent setCut(String cutFlag) {
        this.cut = cutFlag;
        return this;
    }

    public PublishStatEvent setEdit(String editFlag) {
        this.edit = editFlag;
        return this;
    }

    public PublishStatEvent setOper(String operFlag) {
        this.oper = operFlag;
        return this;
    }

    public PublishStatEvent setResult(String resultValue) {
        this.result = resultValue;
        return this;
    }

    public void trigger(Context context) {
        StatEvent statEvent = new StatEvent();
        statEvent.setSendType(SendType.When_Quit);
        statEvent.setSendNetworkType(65536);
        statEvent.eventId = EVENT_ID;
        // A LinkedHashMap keeps the parameters in insertion order: src, otpt, recd, id, cut, edit,
        // oper, result.
        LinkedHashMap<String, Object> paramList = new LinkedHashMap<String, Object>();
        StatEventFactory.putNonNullValueIntoMap(paramList, STAT_KEY_SRC, src);
        StatEventFactory.putNonNullValueIntoMap(paramList, STAT_KEY_OTPT, otpt);
        StatEventFactory.putNonNullValueIntoMap(paramList, STAT_KEY_RECD, recd);
        StatEventFactory.putNonNullValueIntoMap(paramList, STAT_KEY_VIDEO_ID, videoId);
        StatEventFactory.putNonNullValueIntoMap(paramList, STAT_KEY_CUT, cut);
        StatEventFactory.putNonNullValueIntoMap(paramList, STAT_KEY_EDIT, edit);
        StatEventFactory.putNonNullValueIntoMap(paramList, STAT_KEY_OPER, oper);
        StatEventFactory.putNonNullValueIntoMap(paramList, STAT_KEY_RESULT, result);
        statEvent.setParamList(paramList);
        // The key is created only after the event id and the parameter list are both set on the
        // StatEvent.
        statEvent.setStatEventKey(statEvent.createStatEventKey());
        StatEventFactory.triggerStatEvent(context, statEvent);
        Log.d(TAG, "trigger "+" " + toString());
        // Clears the static shared reference so later flows must set it again before using it.
        event = null;
    }

    @Override
    public String toString() {
        // Debug text only; its field order (cut first) differs from the parcel and parameter
        // order.
        return "{ cut:" + cut
                + "\nsrc:" + src
                + "\notpt:" + otpt
                + "\nrecd:" + recd
                + "\nvideoId:" + videoId
                + "\nedit:" + edit
                + "\noper:" + oper
                + "\nresult:" + result + "}";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract that the parcel constructor reads back.
        dest.writeString(src);
        dest.writeString(otpt);
        dest.writeString(recd);
        dest.writeString(videoId);
        dest.writeString(cut);
        dest.writeString(edit);
        dest.writeString(oper);
        dest.writeString(result);
    }

}
