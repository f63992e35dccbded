/*
 * Carries statistics fields along with a video as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, which is not the declaration order: vd,
 * page, pageId, sourceName, autoPlay, suggestType, suggestSeriesId, openDetailWay, module.
 */
package com.dravilix.topvideo.core.stat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频预览时需要方便统计的字段
 * 
 */
public class VideoExtraStatInfo implements Parcelable {

  public static final String TAG = "VideoExtraStatInfo";

  /** 唯一标识视频 */
  public String vd;
  public boolean autoPlay = false;

  /** 统计信息: From页面 */
  public String page;
  public String pageId;
  public String sourceName;

  /** 统计信息：推荐列表：列表类型 */
  public int suggestType;
  /** 统计信息：推荐列表：系列Id */
  public int suggestSeriesId;

  /** 统计信息：打开详情方式 */
  public int openDetailWay = 0;

  /** 统计信息：模块名称 */
  public String module;

  public VideoExtraStatInfo() {

  }

  protected VideoExtraStatInfo(Parcel in) {
    vd = in.readString();
    page = in.readString();
    pageId = in.readString();
    sourceName = in.readString();
    // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
    autoPlay = in.readByte() != 0;
    suggestType = in.readInt();
    suggestSeriesId = in.readInt();
    openDetailWay = in.readInt();
    module = in.readString();
  }

  @Override
  public int describeContents() {
    // Returns 0 because the object holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(vd);
    dest.writeString(page);
    dest.writeString(pageId);
    dest.writeString(sourceName);
    dest.writeByte((byte) (autoPlay ? 1 : 0));
    dest.writeInt(suggestType);
    dest.writeInt(suggestSeriesId);
    dest.writeInt(openDetailWay);
    dest.writeString(module);
  }

  /** 实现Parcelable的CREATOR */
  public static final Parcelable.Creator<VideoExtraStatInfo> CREATOR = new Parcelable.Creator<VideoExtraStatInfo>() {

    // Android uses this CREATOR to rebuild the object from a Parcel through the protected
    // constructor.
    @Override
    public VideoExtraStatInfo createFromParcel(Parcel in) {
      return new VideoExtraStatInfo(in);
    }

    @Override
    public VideoExtraStatInfo[] newArray(int size) {
      return new VideoExtraStatInfo[size];
    }

  };

}
