/*
 * Parcelable extra for a web push carrying only a url. writeToParcel writes the url string and the
 * private Parcel constructor reads it back; CREATOR sends createFromParcel to that constructor and
 * newArray to plain array allocation.
 */
package com.dravilix.topvideo.core.push.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WebPushExtra implements Parcelable {
    public String url;

    public WebPushExtra() {
        super();
    }

    /**
     * Reads the single string writeToParcel wrote; if fields are added, both sides must keep the
     * same order.
     */
    private WebPushExtra(Parcel source) {
        url = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" url: ").append(url);
        return sb.toString();
    }

    public static Creator<WebPushExtra> CREATOR = new Creator<WebPushExtra>() {
        public WebPushExtra createWebPushExtra(Parcel source) {
            return new WebPushExtra(source);
        }

        public WebPushExtra[] newWebPushExtraArray(int size) {
            return new WebPushExtra[size];
        }

        @Override
        public WebPushExtra createFromParcel(Parcel source) {
            return createWebPushExtra(source);
        }

        @Override
        public WebPushExtra[] newArray(int size) {
            return newWebPushExtraArray(size);
        }
    };
}
