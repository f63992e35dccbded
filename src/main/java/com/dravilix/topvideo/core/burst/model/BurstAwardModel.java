/*
 * A plain award record that can be filled from JSON and can travel in a Parcel or through Java
 * serialization. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.dravilix.topvideo.core.burst.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * The award ("prize") a burst video or topic message got: an icon, a text and the link opened on
 * a click.
 */
public class BurstAwardModel implements Parcelable, BaseJsonData, java.io.Serializable {
    public String icon;
    public String text;
    public String url;

    public BurstAwardModel() {
    }

    /**
     * Reads icon, text and url in exactly the order writeToParcel writes them, so a new field must
     * be added at the same position in both.
     */
    protected BurstAwardModel(Parcel in) {
        icon = in.readString();
        text = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(text);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this public static field, which calls the
     * protected Parcel constructor.
     */
    public static final Creator<BurstAwardModel> CREATOR = new Creator<BurstAwardModel>() {
        @Override
        public BurstAwardModel createFromParcel(Parcel in) {
            return new BurstAwardModel(in);
        }

        @Override
        public BurstAwardModel[] newArray(int size) {
            return new BurstAwardModel[size];
        }
    };

    @Override
    public String toString() {
        return "BurstAwardModel{icon='" + icon + "', text='" + text + "', url='" + url + "'}";
    }
}
