/*
 * Parcelable extra for a topic push, holding a title and an sid. writeToParcel writes title then
 * sid, and the private Parcel constructor reads them back in that same order. CREATOR routes
 * Android's createFromParcel and newArray calls to that constructor and to plain array allocation.
 */
package com.dravilix.topvideo.core.push.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicPushExtra implements Parcelable {
    public String title;
    public int sid;

    public TopicPushExtra() {
        super();
    }

    /**
     * Read order must match writeToParcel: the string first, then the int, or each field receives
     * the other's data.
     */
    private TopicPushExtra(Parcel source) {
        title = source.readString();
        sid = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(sid);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" sid: ").append(sid).append(" title: ").append(title);
        return sb.toString();
    }

    public static Creator<TopicPushExtra> CREATOR = new Creator<TopicPushExtra>() {
        public TopicPushExtra createTopicPushExtra(Parcel source) {
            return new TopicPushExtra(source);
        }

        public TopicPushExtra[] newTopicPushExtraArray(int size) {
            return new TopicPushExtra[size];
        }

        @Override
        public TopicPushExtra createFromParcel(Parcel source) {
            return createTopicPushExtra(source);
        }

        @Override
        public TopicPushExtra[] newArray(int size) {
            return newTopicPushExtraArray(size);
        }
    };
}
