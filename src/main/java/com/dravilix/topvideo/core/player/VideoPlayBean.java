/*
 * Carries one video through the player and between activities. It holds the source path, page URL,
 * md key, title, picture, duration, flip and crop types, optional stat, detail and page settings,
 * a linked next video, and a Bundle of free-form tags. Being Parcelable, it travels inside
 * intents; the Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 * Equality looks only at five of the string fields.
 */
package com.dravilix.topvideo.core.player;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;

public class VideoPlayBean implements Parcelable {
    private static final String TAG = "VideoPlayBean";
    public String path;
    public String refUrl;
    public String md;
    public String title;
    public String picUrl;
    public int duration;
    /**
     * Starts at -1 until set, and parceling keeps whatever value it holds.
     */
    public int flipType = -1;
    public int cropType;
    @Nullable
    public VideoExtraStatInfo statInfo;
    @Nullable
    public VideoExtraDetailInfo detailInfo;
    @Nullable
    public VideoDetailPageConfig pageConfig;

    @Nullable
    public VideoPlayBean nextVideo;

    /**
     * Free-form tags; the public constructor creates this empty, and the Parcel constructor
     * replaces it with the parceled copy.
     */
    private Bundle mBundleTag;

    public VideoPlayBean() {
        mBundleTag = new Bundle();
    }

    /**
     * Reads must follow writeToParcel field by field. duration comes after flipType and cropType,
     * not in declaration order, and reordering either side shifts every later value. Nested
     * parcelables use this class's loader; nextVideo is itself a VideoPlayBean, so a whole chain
     * of next videos is rebuilt.
     */
    protected VideoPlayBean(Parcel in) {
        path = in.readString();
        refUrl = in.readString();
        md = in.readString();
        title = in.readString();
        picUrl = in.readString();
        flipType = in.readInt();
        cropType = in.readInt();
        duration = in.readInt();
        statInfo = in.readParcelable(getClass().getClassLoader());
        detailInfo = in.readParcelable(getClass().getClassLoader());
        pageConfig = in.readParcelable(getClass().getClassLoader());
        nextVideo = in.readParcelable(getClass().getClassLoader());
        mBundleTag = in.readBundle();
    }

    /**
     * A null key is ignored here, and the get methods return defValue for a null key.
     */
    public void putTag(String tagKey, String tagValue) {
        if (tagKey != null) {
            mBundleTag.putString(tagKey, tagValue);
        }
    }
    public String getStringTag(String tagKey , String defValue){
        if (tagKey != null) {
            return mBundleTag.getString(tagKey, defValue);
        }
        return defValue;
    }

    public void putTag(String tagKey, int tagValue) {
        if (tagKey != null) {
            mBundleTag.putInt(tagKey, tagValue);
        }
    }
    public int getIntTag(String tagKey, int defValue) {
        if (tagKey != null) {
            return mBundleTag.getInt(tagKey, defValue);
        }
        return defValue;
    }

    public void putTag(String tagKey, boolean tagValue) {
        if (tagKey != null) {
            mBundleTag.putBoolean(tagKey, tagValue);
        }
    }

    /**
     * Merges every entry of bd into the tags, replacing entries with the same key; a null bd is
     * ignored.
     */
    public void putBundle(Bundle bd){
        if (bd != null){
            mBundleTag.putAll(bd);
        }
    }

    /**
     * Returns the live bundle, not a copy, so changing it changes this bean's tags.
     */
    public Bundle getBundle(){
        return mBundleTag;
    }

    public boolean getBooleanTag(String tagKey, boolean defValue) {
        if (tagKey != null) {
            return mBundleTag.getBoolean(tagKey, defValue);
        }
        return defValue;
    }

    public static final Creator<VideoPlayBean> CREATOR = new Creator<VideoPlayBean>() {
        @Override
        public VideoPlayBean createFromParcel(Parcel in) {
            return new VideoPlayBean(in);
        }

        @Override
        public VideoPlayBean[] newArray(int size) {
            return new VideoPlayBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "VideoPlayBean{" +
                "path='" + path + '\'' +
                ", refUrl='" + refUrl + '\'' +
                ", md='" + md + '\'' +
                ", title='" + title + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", duration=" + duration +
                ", flipType=" + flipType +
                ", cropType=" + cropType +
                ", statInfo=" + statInfo +
                ", detailInfo=" + detailInfo +
                ", pageConfig=" + pageConfig +
                ", nextVideo=" + nextVideo +
                ", mBundleTag=" + mBundleTag +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(refUrl);
        dest.writeString(md);
        dest.writeString(title);
        dest.writeString(picUrl);
        dest.writeInt(flipType);
        dest.writeInt(cropType);
        dest.writeInt(duration);
        dest.writeParcelable(statInfo, 0);
        dest.writeParcelable(detailInfo, 0);
        dest.writeParcelable(pageConfig, 0);
        // Writing nextVideo this way parcels the whole chain of following videos.
        dest.writeParcelable(nextVideo, 0);
        dest.writeBundle(mBundleTag);

    }

    /**
     * Two beans are equal when md, refUrl, path, picUrl and title all match under
     * StringUtils.isEqual. Duration, flip and crop types, extra info, the next video and tags are
     * not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof VideoPlayBean)){
            return false;
        }
        VideoPlayBean bean = (VideoPlayBean)o;
        if(StringUtils.isEqual(md, bean.md)){
            if (StringUtils.isEqual(refUrl, bean.refUrl)){
                if (StringUtils.isEqual(path, bean.path)){
                    if (StringUtils.isEqual(picUrl, bean.picUrl)){
                        if (StringUtils.isEqual(title, bean.title)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
