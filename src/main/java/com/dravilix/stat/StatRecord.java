/*
 * Holds one cached stat event in a form that can be stored or uploaded: common fields such as
 * creation time in seconds, uid, version, user id and channel, send settings, event id, parameters
 * and a content string. Parameters go into a Hashtable through null-checking setters, and
 * setupContentIfNull builds content from the whole record on demand. For Parcel transport the
 * parameters travel as one JSON string produced and parsed by JacksonUtils, so writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order.
 */
package com.dravilix.stat;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.stat.util.StatStringUtil;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * 缓存的数据/事件记录数据结构,以方便存储到数据库或文件
 */
public class StatRecord implements Parcelable {
    private static final String TAG = "StatRecord";
    /**
     * Stays -1 until setDbRecordAutoId assigns an id.
     */
    private long dbRecordAutoId = -1;
    // 统计内部使用的字段名称
    public static final String COM_FIELD_TIME = "tm";
    public static final String COM_FIELD_UID = "uid";
    public static final String COM_FIELD_RUID = "ruid";
    public static final String COM_FIELD_VERSION = "ver";
    public static final String COM_FIELD_PROD = "prod";
    public static final String COM_FIELD_CHANNEL = "ch";
    public static final String FIELD_EVENT_ID = "ID";
    // ================公用字段========
    private long createTime = 0;// 创建(cache)的时间
    private String uid = null;
    private String version = null;
    private String userId = null;//用户ID
    /**
     * putCommonParam sets this back to 1 on every call.
     */
    private int prodType = 1;
    private String channelType = null;// 渠道类型
    private SendType sendType = SendType.Normal;
    private int sendNetworkType = NetworkSendRule.SEND_WIFI;
    /**
     * 该记录的有效期
     */
    private int validPeriod = 0;
    // ===========公用字段结束==========
    // ================事件内容字段========
    private String eventId = null;
    // 事件参数，用于生成content
    private Hashtable<String, Object> paramList = new Hashtable<String, Object>();
    // content数据的内容：字符串的二进制/或者json数据字符串
    private String content = null;

    /**
     * 保留名称的前缀， 业务参数的名称不要使用此字段开头
     */
    public static final String RESERV_NAME_HEADER = "_reservname_";

    /**
     * 创建时间默认是创建时的系统时间，单位秒，即System.currentTimeMillis() / 1000
     */
    public StatRecord() {
        // Integer division truncates, so the sub-second part of the clock is dropped.
        createTime = System.currentTimeMillis() / 1000;
    }

    /**
     * parcel写和读的顺序要一致
     */
    protected StatRecord(Parcel in) {
        // Reads in exactly the order writeToParcel writes; reordering either side shifts every
        // later field.
        dbRecordAutoId = in.readLong();
        createTime = in.readLong();
        uid = in.readString();
        version = in.readString();
        userId = in.readString();
        prodType = in.readInt();
        channelType = in.readString();
        // An unknown code makes SendType.valueOf return null here.
        sendType = SendType.valueOf(in.readInt());
        sendNetworkType = in.readInt();
        validPeriod = in.readInt();
        eventId = in.readString();
        // A null string leaves paramList as the empty Hashtable it was initialized with; otherwise
        // a fresh table is filled from the parsed map.
        String json = in.readString();
        if (json != null) {
            Map<String, Object> objectMap = JacksonUtils.shareJacksonUtils().parseJson2Map(json, Object.class);
            Log.i(TAG, "objectMap:" + objectMap);
            paramList = new Hashtable<String, Object>();
            Set<String> ketSet = objectMap.keySet();
            for (String key : ketSet) {
                paramList.put(key, objectMap.get(key));
            }
        }
        content = in.readString();
    }

    /**
     * @return Returns the uid.
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return Returns the version.
     */
    public String getVersion() {
        return version;
    }

    public int getProdType() {
        return prodType;
    }

    /**
     * 获取发送类型
     *
     * @see SendType
     */
    public SendType getSendType() {
        return sendType;
    }

    /**
     * Set <code>sendType</code> As same as {@link SendType#Normal} if null
     *
     * @param sendType
     * @see SendType
     */
    public void setSendType(SendType sendType) {
        if (sendType == null) {
            sendType = SendType.Normal;
        }
        this.sendType = sendType;
    }

    public int getSendNetworkType() {
        return sendNetworkType;
    }

    public void setSendNetworkType(int sendNetworkType) {
        // Same rule as in StatEvent: 64 or a combined mask is stored as SEND_WIFI (4).
        if (!NetworkSendRule.isValidSendNetworkType(sendNetworkType)) {
            Log.w(TAG, "setSendNetworkType>>>The value is invalid, sendNetworkType=" + sendNetworkType + ",assign default one.");
            sendNetworkType = NetworkSendRule.SEND_WIFI;
        }
        this.sendNetworkType = sendNetworkType;
    }

    /**
     * 该记录的创建时间，单位秒，
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * 设置记录的创建时间，一般不需要，默认就是创建时间<br>
     * 但也可以替换为其他时间，如本地数据与后台同步的时间
     */
    public void setCreateTime(long createTime) {
        // Replaces the timestamp, which is in seconds like the constructor's value.
        this.createTime = createTime;
    }

    public int getValidPeriod() {
        return validPeriod;
    }

    public void setValidPeriod(int validPeriod) {
        this.validPeriod = validPeriod;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * 记录的内容.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 使用记录的创建时间
     */
    public void putCommonParam(String uid, String version, String channelType, String userId) {
        // Keeps the createTime already on the record, normally the constructor's timestamp.
        putCommonParam(createTime, uid, version, channelType, userId);
    }

    /**
     * 可以自定义事件的创建时间和上传用的用户ID
     */
    public void putCommonParam(long createTime, String uid, String version, String channelType, String userId) {
        this.createTime = createTime;
        this.uid = uid;
        this.version = version;
        this.prodType = 1;
        this.channelType = channelType;
        this.userId = userId;
    }

    /**
     * 添加参数到自定义参数列表<br>
     * key不要以{@link #RESERV_NAME_HEADER}开头
     */
    public void putParam(String key, Object value) {
        // The check lower-cases the key first, so "_ReservName_x" is rejected too; a null key
        // passes here and is then dropped by putParamDirectly.
        if (key != null && key.toLowerCase().startsWith(RESERV_NAME_HEADER)) {
            throw new IllegalArgumentException("putParam>>>the key must NOT start with " + RESERV_NAME_HEADER);
        }
        putParamDirectly(key, value);
    }

    /**
     * 同{@link #putParam(String, Object)}，但不检查key的前缀
     */
    public void putParams(Map<String, Object> params) {
        if (params == null || params.size() == 0) {
            return;
        }
        // Hashtable.putAll throws NullPointerException on a null key or value, since Hashtable
        // allows neither.
        paramList.putAll(params);
    }

    /**
     * 可以设置一些关键字段，如特殊保留前缀开头的字段
     *
     * @see #RESERV_NAME_HEADER
     */
    void putParamDirectly(String key, Object value) {
        // Nulls are dropped with a warning because Hashtable.put would throw on a null key or
        // value.
        if (key == null || value == null) {
            Log.w(TAG, "putParamDirectly>>>one/both of params is null, key=" + key + ",value=" + value + ",return.");
            return;
        }
        paramList.put(key, value);
    }

    /**
     * Get all the parameters here.
     */
    public Hashtable<String, Object> getParamList() {
        return paramList;
    }

    public long getDbRecordAutoId() {
        return dbRecordAutoId;
    }

    public void setDbRecordAutoId(long dbRecordAutoId) {
        this.dbRecordAutoId = dbRecordAutoId;
    }

    /**
     * 如果{@link #content}没有设置过,使用当前参数列表,生成content数据.
     */
    public void setupContentIfNull() {
        // Content is built only once; later parameter changes are not reflected unless
        // setContent(null) is called first.
        if (content == null) {
            content = StatStringUtil.recordToJson(this);
            Log.i(TAG, "content:" + content);
        }
    }

    public static final Creator<StatRecord> CREATOR = new Creator<StatRecord>() {
        @Override
        public StatRecord createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields in write order.
            return new StatRecord(in);
        }

        @Override
        public StatRecord[] newArray(int size) {
            return new StatRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must line up with a read in StatRecord(Parcel), e.g. the third item is
        // uid on both sides.
        dest.writeLong(dbRecordAutoId);
        dest.writeLong(createTime);
        dest.writeString(uid);
        dest.writeString(version);
        dest.writeString(userId);
        dest.writeInt(prodType);
        dest.writeString(channelType);
        if (sendType != null) {
            dest.writeInt(sendType.getValue());
        }
        dest.writeInt(sendNetworkType);
        dest.writeInt(validPeriod);
        dest.writeString(eventId);
        if (paramList != null) {
            // Parameters are written as one JSON string, which the reading side parses back into a
            // Hashtable.
            String mapJson = JacksonUtils.shareJacksonUtils().parseObj2Json(paramList);
            Log.i(TAG, "mapJson:" + mapJson);
            dest.writeString(mapJson);
        }
        dest.writeString(content);
    }

    @Override
    public String toString() {
        // Returns the record as JSON text produced by JacksonUtils.
        return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
    }
}
