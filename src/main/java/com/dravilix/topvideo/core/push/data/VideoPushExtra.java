/*
 * Parcelable extra for a video push with md, title, url, picture and duration. The private Parcel
 * constructor and writeToParcel share one field order, and CREATOR hands Android's
 * createFromParcel and newArray calls to that constructor and to array allocation; toString lists
 * every field.
 */
package com.dravilix.topvideo.core.push.data;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPushExtra implements Parcelable {
    public String md;
    public String title;
    public String url;
    public String pic;
    public int duration;

    public VideoPushExtra() {
        super();
    }

    /**
     * Reads md, url, title, pic, then duration: the order writeToParcel uses, not the declaration
     * order, so both sides must change together.
     */
    private VideoPushExtra(Parcel source) {
        md = source.readString();
        url = source.readString();
        title = source.readString();
        pic = source.readString();
        duration = source.readInt();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(md);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeInt(duration);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" md: ").append(md).append(" url: ").append(url).append(" title: ").append(title);
        sb.append(" pic: ").append(pic).append(" duration: ").append(duration);
        return sb.toString();
    }

    public static Creator<VideoPushExtra> CREATOR = new Creator<VideoPushExtra>() {
        public VideoPushExtra createVideoPushExtra(Parcel source) {
            return new VideoPushExtra(source);
        }

        public VideoPushExtra[] newVideoPushExtraArray(int size) {
            return new VideoPushExtra[size];
        }

        @Override
        public VideoPushExtra createFromParcel(Parcel source) {
            return createVideoPushExtra(source);
        }

        @Override
        public VideoPushExtra[] newArray(int size) {
            return newVideoPushExtraArray(size);
        }
    };
}
