/*
 * Holds the options for a video detail page and passes them between components as a Parcelable.
 * Options are set through setters that each return this, so they can be chained. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them: six booleans as
 * bytes, then the int, then the float. Reordering either side shifts every later value. toString
 * reports most fields for logging.
 */
package com.dravilix.topvideo.ui.comment;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoDetailPageConfig  implements Parcelable {
    public boolean isTransitionEnable = false;
    public boolean isVideoScalable = false;
    public boolean isPlayAfterCreated = true;
    public boolean isFirstShowComment = false;
    public boolean isCreatedByVideoDetailActivity = false;
    public boolean allowGo2Topic = true;
    public boolean showInput = false;
    /**
     * Defaults to 1, the same value as BURST_VIDEO_ENTER_ANIM_LARGE; the setter takes any int
     * without checking it against the two constants.
     */
    public int burstVideoEnterAnim = 1;
    /**
     * Changed by setVideoRatio, and carried in the parcel as the last value, after the int.
     */
    public float enterRatio = 0.5625f;

    public static final int BURST_VIDEO_ENTER_ANIM_LARGE = 1;
    public static final int BURST_VIDEO_ENTER_ANIM_SMALL = 2;
    public VideoDetailPageConfig(){}

    protected VideoDetailPageConfig(Parcel in) {
        // Each boolean comes back from a byte, and any nonzero byte reads as true; writeToParcel
        // only ever writes 1 or 0.
        isTransitionEnable = in.readByte() != 0;
        isVideoScalable = in.readByte() != 0;
        isPlayAfterCreated = in.readByte() != 0;
        isFirstShowComment = in.readByte() != 0;
        allowGo2Topic = in.readByte() != 0;
        isCreatedByVideoDetailActivity = in.readByte() != 0;
        burstVideoEnterAnim = in.readInt();
        enterRatio = in.readFloat();
    }

    @Override
    public String toString() {
        return "isTransitionEnable = " + isTransitionEnable + ", isVideoScalable = " + isVideoScalable + ", isPlayAfterCreated=" + isPlayAfterCreated
                + ", allowGo2Topic=" + allowGo2Topic + ", burstVideoEnterAnim=" + burstVideoEnterAnim
                + ", isFirstShowComment = " + isFirstShowComment + ", enterRatio = " + enterRatio;
    }

    /**
     * Returns this so calls chain, for example new
     * VideoDetailPageConfig().setVideoScalable(true).setFirstShowComment(true).
     */
    public VideoDetailPageConfig setTransitionAnimEnable(boolean transitionEnable) {
        isTransitionEnable = transitionEnable;
        return this;
    }

    public VideoDetailPageConfig setVideoScalable(boolean videoScalable) {
        isVideoScalable = videoScalable;
        return this;
    }

    public VideoDetailPageConfig setPlayAfterCreated(boolean playAfterCreated) {
        isPlayAfterCreated = playAfterCreated;
        return this;
    }

    public VideoDetailPageConfig setFirstShowComment(boolean firstShowComment) {
        isFirstShowComment = firstShowComment;
        return this;
    }

    public VideoDetailPageConfig setAllowGo2Topic(boolean allowGo2Topic) {
        this.allowGo2Topic = allowGo2Topic;
        return this;
    }

    public VideoDetailPageConfig setBurstVideoEnterAnim(int burstVideoEnterAnim) {
        this.burstVideoEnterAnim = burstVideoEnterAnim;
        return this;
    }

    public VideoDetailPageConfig setCreatedByVideoDetailActivity(boolean createdByVideoDetailActivity) {
        isCreatedByVideoDetailActivity = createdByVideoDetailActivity;
        return this;
    }

    public VideoDetailPageConfig setVideoRatio(float videoRatio){
        this.enterRatio = videoRatio;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (isTransitionEnable ? 1 : 0));
        parcel.writeByte((byte) (isVideoScalable ? 1 : 0));
        parcel.writeByte((byte) (isPlayAfterCreated ? 1 : 0));
        parcel.writeByte((byte) (isFirstShowComment ? 1 : 0));
        parcel.writeByte((byte) (allowGo2Topic ? 1 : 0));
        parcel.writeByte((byte) (isCreatedByVideoDetailActivity? 1 : 0));
        parcel.writeInt(burstVideoEnterAnim);
        parcel.writeFloat(enterRatio);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; createFromParcel hands the
     * parcel to the protected constructor, and newArray sizes typed arrays.
     */
    public static final Creator<VideoDetailPageConfig> CREATOR = new Creator<VideoDetailPageConfig>() {
        @Override
        public VideoDetailPageConfig createFromParcel(Parcel in) {
            return new VideoDetailPageConfig(in);
        }

        @Override
        public VideoDetailPageConfig[] newArray(int size) {
            return new VideoDetailPageConfig[size];
        }
    };
}
