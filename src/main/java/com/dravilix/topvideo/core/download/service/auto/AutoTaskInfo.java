/*
 * One automatically downloaded video: feed metadata, plus local state such as the downloaded file
 * path, the cached picture URI, the played flag and the creation time. It implements Parcelable so
 * lists of it can travel through a Parcel, as in the callback that reports completed tasks. The
 * Parcel constructor and writeToParcel must keep the same field order. Adding a field means
 * writing and reading it at the same position in both; otherwise every later field is read from
 * the wrong offset.
 */
package com.dravilix.topvideo.core.download.service.auto;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoTaskInfo implements Parcelable {
    public String md;
    public String name;
    public String refUrl;
    public String picUrl;
    public String picLocalUri;
    public String source;
    public int duration;
    public int commentCount;
    /**
     * Copied from the feed item's posttime value.
     */
    public long postTime;
    public String localPath;
    public boolean hasPlayed = false;       //判断是否已经播放过，默认为false
    /**
     * Compared with the current time to drop unplayed videos after 72 hours.
     */
    public long createTime;                 //自动任务创建时的时间，用来做对比的时间点
    public int playTimes;
    public String description;

    public AutoTaskInfo(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Strings may come back null if
     * they were written as null.
     */
    protected AutoTaskInfo(Parcel in) {
        md = in.readString();
        name = in.readString();
        refUrl = in.readString();
        picUrl = in.readString();
        picLocalUri = in.readString();
        source = in.readString();
        duration = in.readInt();
        commentCount = in.readInt();
        postTime = in.readLong();
        localPath = in.readString();
        // A boolean travels as one byte: 1 for true, 0 for false, and any nonzero byte reads as
        // true.
        hasPlayed = in.readByte()!=0? true:false;
        createTime = in.readLong();
        playTimes = in.readInt();
        description = in.readString();
    }

    public static final Creator<AutoTaskInfo> CREATOR = new Creator<AutoTaskInfo>() {
        @Override
        public AutoTaskInfo createFromParcel(Parcel in) {
            return new AutoTaskInfo(in);
        }

        @Override
        public AutoTaskInfo[] newArray(int size) {
            return new AutoTaskInfo[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(md);
        dest.writeString(name);
        dest.writeString(refUrl);
        dest.writeString(picUrl);
        dest.writeString(picLocalUri);
        dest.writeString(source);
        dest.writeInt(duration);
        dest.writeInt(commentCount);
        dest.writeLong(postTime);
        dest.writeString(localPath);
        dest.writeByte((byte)(hasPlayed?1:0));
        dest.writeLong(createTime);
        dest.writeInt(playTimes);
        dest.writeString(description);
    }

    @Override
    public String toString() {
        return "AutoTaskInfo{" +
                "md='" + md + '\'' +
                ", name='" + name + '\'' +
                ", refUrl='" + refUrl + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", picLocalUri='" + picLocalUri + '\'' +
                ", source='" + source + '\'' +
                ", duration=" + duration +
                ", commentCount=" + commentCount +
                ", postTime=" + postTime +
                ", localPath='" + localPath + '\'' +
                ", hasPlayed=" + hasPlayed +
                ", createTime=" + createTime +
                ", playTimes=" + playTimes +
                ", description='" + description + '\'' +
                '}';
    }
}
