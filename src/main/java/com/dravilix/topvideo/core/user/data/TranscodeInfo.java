/*
 * Holds the settings for one video transcode: source and destination paths, a start and end
 * position, and a flip type. It can pass between Android components as a Parcel or print itself as
 * JSON. getVideoDuration divides the position span by 1000, so positions are read as milliseconds.
 */
package com.dravilix.topvideo.core.user.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.base.utils.json.JacksonUtils;

/**
 * 视频转码参数
 *
 */
public class TranscodeInfo implements Parcelable, BaseJsonData {

    public String srcPath; //源地址
    public String dstPath; //目标地址
    public int startPos; //转码开始时间戳
    public int endPos;  //转码结束时间戳
    public int flipType;//翻转类型

    public TranscodeInfo() {

    }

    /**
     * Duration in seconds, keeping fractions: e.g. start 1500, end 4200 gives 2700 / 1000.0 =
     * 2.7.
     */
    public double getVideoDuration() {
        return (endPos - startPos) / 1000.0;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, two strings then three ints;
     * changing the order on one side only shifts every later field.
     */
    protected TranscodeInfo(Parcel in) {
        srcPath = in.readString();
        dstPath = in.readString();
        startPos = in.readInt();
        endPos = in.readInt();
        flipType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(srcPath);
        dest.writeString(dstPath);
        dest.writeInt(startPos);
        dest.writeInt(endPos);
        dest.writeInt(flipType);
    }

    /**
     * Android calls CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<TranscodeInfo> CREATOR = new Parcelable.Creator<TranscodeInfo>() {
        @Override
        public TranscodeInfo createFromParcel(Parcel in) {
            return new TranscodeInfo(in);
        }

        @Override
        public TranscodeInfo[] newArray(int size) {
            return new TranscodeInfo[size];
        }
    };

    @Override
    public String toString() {
        return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
    }
}
