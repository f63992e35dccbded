/*
 * Carries extra details for one video: channel, praise and play counts, uploader, topic, destroy
 * time and anonymity. It is Parcelable so it can be passed between components, and the parcel
 * constructor reads values in the same order writeToParcel writes them. isDestroyed and
 * isAnonymous turn raw fields into yes-or-no answers.
 */
package com.dravilix.topvideo.ui.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.Log;

public class VideoExtraDetailInfo implements Parcelable {
    public int categoryId; //视频所在频道的id
    public boolean praised = false;
    public int praiseCount = 0;
    public int playTimes = 0;
    public long postTime = 0;
    public String videoOrigin;//视频来源
    public String uid;//上传视频的pgc客户的id

    public String userId;
    public String nick;
    public String avatar;
    public String pf;
    public String address;
    public int topicId;  //视频所属的话题
    public String topicTitle;
    public long destroyTime; //视频销毁时间
    public int anonymity;//是否匿名，如果值为1，表示匿名
    public boolean download;//视屏是否可以下载

    public VideoExtraDetailInfo(){
    }

    protected VideoExtraDetailInfo(Parcel in) {
        categoryId = in.readInt();
        // praised travels as a byte of 1 or 0, and any nonzero byte reads back as true.
        praised = in.readByte() != 0;
        praiseCount = in.readInt();
        playTimes = in.readInt();
        postTime = in.readLong();
        videoOrigin = in.readString();
        uid = in.readString();
        userId = in.readString();
        nick = in.readString();
        avatar = in.readString();
        pf = in.readString();
        address = in.readString();
        topicId = in.readInt();
        topicTitle = in.readString();
        anonymity = in.readInt();
    }

    public static final Creator<VideoExtraDetailInfo> CREATOR = new Creator<VideoExtraDetailInfo>() {
        @Override
        public VideoExtraDetailInfo createFromParcel(Parcel in) {
            return new VideoExtraDetailInfo(in);
        }

        @Override
        public VideoExtraDetailInfo[] newArray(int size) {
            return new VideoExtraDetailInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(categoryId);
        parcel.writeByte((byte)(praised ? 1 : 0));
        parcel.writeInt(praiseCount);
        parcel.writeInt(playTimes);
        parcel.writeLong(postTime);
        parcel.writeString(videoOrigin);
        parcel.writeString(uid);
        parcel.writeString(userId);
        parcel.writeString(nick);
        parcel.writeString(avatar);
        parcel.writeString(pf);
        parcel.writeString(address);
        parcel.writeInt(topicId);
        parcel.writeString(topicTitle);
        parcel.writeInt(anonymity);
    }

    /**
     * True only when destroyTime is positive and already earlier than System.currentTimeMillis(),
     * so it is treated as milliseconds. A value of 0 means no destroy time and gives false. A
     * destroyTime 1000 ms in the past gives true, and one 60000 ms ahead gives false. Logs on
     * every call.
     */
    public boolean isDestroyed(){
        Log.d("extraInfo", "isDestroyed destroy_time=" + destroyTime);
        return destroyTime > 0 && destroyTime < System.currentTimeMillis();
    }

    /**
     * Only the value 1 means anonymous; 0 or any other value gives false.
     */
    public boolean isAnonymous(){
        return anonymity == 1;
    }
}
