/*
 * Describes an uploaded media item: title, images, message, location parts, review status,
 * counters, subject and an optional prize. It is stored as persistent upload data under its KEY.
 * Flags holds the int values that the operationSource and anonymity fields refer to. toString
 * lists every field, including prize through PrizeInfo's own toString.
 */
package com.dravilix.topvideo.core.upload.data;

import com.dravilix.topvideo.core.upload.data.State.ServerStatus;

public class UploadMediaInfo extends BaseUploadData {
    public static final String KEY = "UPLOAD_MEDIA_INFO";
    public String title;
    public String img;
    public String msg;
    public String lnglat;
    public String url;

    public String provience;
    public String city;
    public String prefecture;
    public String address;
    public String street;

    public int autoDestroy;

    /**
     * @see {@link Flags#OPTION_DEFAULT}
     */
    public int operationSource;


    /**
     * @see {@link Flags#STATE_DISABLED}
     * @see {@link Flags#STATE_ENABLED}
     */
    public int anonymity;
    /**
     * Starts as NORMAL rather than null, so a new entry already has a status.
     */
    public ServerStatus status = ServerStatus.NORMAL;
    public String vd;
    public String md;
    public int length;
    public String summary_img;

    public long destroy_time;
    public String subject_title;
    public int subject_id;
    public int read_count;//阅读数
    public int praise_num;
    public int comment_num;//评论数
    public long time;
    public int topicMsgId;
    public String reason;
    public int baobaobi;
    /**
     * A PrizeInfo is not a BaseUploadData, so it is kept only as a nested field of this entry and
     * never sits in a task's data map.
     */
    public PrizeInfo prize;

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Constant codes grouped by meaning. Each DEFAULT value and STATE_DISABLED is 0, so an int
     * field that is never set already equals one of them.
     */
    public static final class Flags {
        public static final int MODE_ALTERNATE = 1;
        public static final int MODE_DEFAULT = 0;

        public static final int STATE_DISABLED = 0;
        public static final int STATE_ENABLED = 1;

        public static final int LEVEL_DEFAULT = 0;
        public static final int LEVEL_ALTERNATE = 1;

        public static final int OPTION_DEFAULT = 0;
    }

    @Override
    public String toString() {
        return "[" +
                "title=" + title +
                ", img=" + img +
                ", msg=" + msg +
                ", lnglat=" + lnglat +
                ", provience=" + provience +
                ", city=" + city +
                ", prefecture=" + prefecture +
                ", address=" + address +
                ", street=" + street +
                ", autoDestroy=" + autoDestroy +
                ", anonymity=" + anonymity +
                ", status=" + status +
                ", vd=" + vd +
                ", md=" + md +
                ", url=" + url +
                ", read_count=" + read_count +
                ", summary_img=" + summary_img +
                ", destroy_time=" + destroy_time +
                ", subject_title=" + subject_title +
                ", subject_id=" + subject_id +
                ", length=" + length +
                ", operationSource=" + operationSource +
                ", praise_num=" + praise_num +
                ", comment_num=" + comment_num +
                ", time=" + time +
                ", topicMsgId=" + topicMsgId +
                ", reason=" + reason +
                ", baobaobi=" + baobaobi +
                ", prize=" + prize +
                "]";
    }
}
