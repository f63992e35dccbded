/*
 * Gathers the fields a video's more-options actions need from one of eight source models and
 * carries them between Android components as a Parcelable. Each source constructor copies only the
 * fields its model has, so the rest keep their defaults: null strings, destroyTime -1, download
 * false, followState 0. The Parcel constructor and writeToParcel must handle the twelve fields in
 * the same order and with the same types, otherwise every later field is read from the wrong
 * bytes.
 */
package com.dravilix.topvideo.ui.pub.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.topvideo.core.burst.model.BurstVideoDetail;
import com.dravilix.topvideo.core.comment.model.VideoDetailInfo;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.user.model.UserHomePageVideo;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;

public class VideoMoreOptData implements Parcelable{

    public String md;
    public String userId; // 视频所属用户Id
    public String title;
    public String picUrl;
    public String videoUrl;
    /**
     * -1 is kept when the source has no destroy time; the VideoDetailInfo, AutoTaskInfo,
     * TopVideoItem and TopVideoDetail constructors leave it unset.
     */
    public long destroyTime=-1;
    public int duration;
    public String userName;
    public String page;
    public String pageId;
    public boolean download=false;
    /**
     * No source constructor sets this, so it stays 0 unless assigned directly or restored from a
     * parcel.
     */
    public int followState=0;

    /**
     * Restores fields in exactly the order writeToParcel wrote them; download comes back from a
     * byte where any non-zero value means true.
     */
    protected VideoMoreOptData(Parcel in) {
        md = in.readString();
        userId = in.readString();
        title = in.readString();
        picUrl = in.readString();
        videoUrl = in.readString();
        destroyTime = in.readLong();
        duration = in.readInt();
        userName = in.readString();
        download = in.readByte()!= 0;
        page = in.readString();
        pageId = in.readString();
        followState = in.readInt();
    }

    /**
     * Source models store download as an int flag: only 1 becomes true, so 0, 2 or any other value
     * becomes false.
     */
    public VideoMoreOptData(BurstVideoDetail info, String page, String id) {
        md = info.md;
        userId =  info.userId;
        picUrl = info.pic;
        videoUrl = info.url;
        title = info.title;
        destroyTime = info.destroyTime;
        userName =  info.nick;
        duration = info.duration;
        download = (info.download == 1);
        this.page = page;
        pageId = id;
    }
    public VideoMoreOptData(VideoDetailInfo info, String page, String id) {
        md = info.md;
        userId = info.userId;
        picUrl = info.pic;
        videoUrl = info.url;
        title = info.title;
        duration = info.duration;
        download = (info.download == 1);
        this.page = page;
        pageId = id;
    }
    /**
     * AutoTaskInfo supplies no owner, so userId, userName and destroyTime stay at their defaults;
     * its refUrl becomes videoUrl.
     */
    public VideoMoreOptData(AutoTaskInfo info, String page, String id) {
        md = info.md;
        picUrl = info.picUrl;
        videoUrl = info.refUrl;
        title = info.name;
        duration = info.duration;
        this.page = page;
        pageId = id;
    }

    /**
     * Merges two models: media fields (md, picUrl, refUrl, title, duration) come from the play
     * bean and owner fields (userId, destroyTime, download, nick) from the extra detail, whose
     * download is already a boolean.
     */
    public VideoMoreOptData(VideoPlayBean playbean, VideoExtraDetailInfo extradetail,String page, String id) {

        md = playbean.md;
        userId = extradetail.userId;
        picUrl = playbean.picUrl;
        videoUrl = playbean.refUrl;
        title = playbean.title;
        duration = playbean.duration;
        destroyTime=extradetail.destroyTime;
        download=extradetail.download;
        userName=extradetail.nick;
        this.page = page;
        pageId = id;
    }

    public VideoMoreOptData(TopicMessage info, String page, String id) {
        md = info.md;
        userId =  info.user_id;
        picUrl = info.getPicUrl();
        videoUrl = info.getRefUrl();
        title = info.getTitle();
        destroyTime=info.destroy_time;
        duration = info.getDuration();
        download = (info.download == 1);
        userName=info.nick;
        this.page = page;
        pageId = id;
    }

    public VideoMoreOptData(UserHomePageVideo info, String page, String id) {
        md = info.md;
        userId =  info.userId;
        picUrl = info.pic;
        videoUrl = info.url;
        title = info.title;
        destroyTime = info.destroyTime;
        duration = info.duration;
        userName = info.username;
        download = (info.download == 1);
        this.page = page;
        pageId = id;
    }
    /**
     * download is set to true whatever the item holds, and userId, userName and destroyTime stay
     * at their defaults.
     */
    public VideoMoreOptData(TopVideoItem info, String page, String id) {
        md = info.md;
        picUrl = info.pic;
        videoUrl = info.url;
        title = info.title;
        duration = info.duration;
        download = true;
        this.page = page;
        pageId = id;
    }

    public VideoMoreOptData(TopVideoDetail info, String page, String id) {
        md = info.md;
        picUrl = info.picUrl;
        videoUrl = info.refUrl;
        title = info.title;
        duration = info.duration;
        download = (info.download == 1);
        this.page = page;
        pageId = id;

    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the twelve fields in the order the Parcel constructor reads them, with download
     * encoded as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(md);
        dest.writeString(userId);
        dest.writeString(title);
        dest.writeString(picUrl);
        dest.writeString(videoUrl);
        dest.writeLong(destroyTime);
        dest.writeInt(duration);
        dest.writeString(userName);
        dest.writeByte(download?(byte)1:(byte)0);
        dest.writeString(page);
        dest.writeString(pageId);
        dest.writeInt(followState);
    }
    /**
     * Used by the Parcelable framework to rebuild instances through the protected Parcel
     * constructor and to allocate arrays.
     */
    public static final Creator<VideoMoreOptData> CREATOR = new Creator<VideoMoreOptData>() {
        @Override
        public VideoMoreOptData createFromParcel(Parcel in) {
            return new VideoMoreOptData(in);
        }

        @Override
        public VideoMoreOptData[] newArray(int size) {
            return new VideoMoreOptData[size];
        }
    };
}
