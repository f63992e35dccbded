/*
 * A topic record that can be filled from JSON and passed between components in a Parcel. Parcel
 * reading and writing are written by hand and depend on the exact field order. The boolean is
 * carried as an int, and destroyTime is the only long.
 */
package com.dravilix.topvideo.core.burst.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * A topic of the burst topic list, as the list and the recorder use it (converted from
 * BurstTopicItem by BurstConverter). destroyTime is in milliseconds, 0 when the topic stays.
 */
public class BurstTopicModel implements Parcelable, BaseJsonData {
    public int id;
    public String title;
    public String content;
    public String img;
    public String avatar;
    public boolean anonymity;
    public int createTime;
    /**
     * A long in milliseconds, so a value given in seconds must be multiplied by 1000 before it is
     * stored here; for example, 3600 s becomes 3 600 000.
     */
    public long destroyTime;
    public int member;
    public int replyCount;
    public int videoCount;
    public String share_url;
    public int subject_class;
    public String act_url;

    public BurstTopicModel() {
    }

    /**
     * The field order here mirrors writeToParcel line for line. A field added, removed or moved in
     * one method but not the other shifts every later read and corrupts the object.
     */
    protected BurstTopicModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        img = in.readString();
        avatar = in.readString();
        anonymity = in.readInt() == 1;
        createTime = in.readInt();
        destroyTime = in.readLong();
        member = in.readInt();
        replyCount = in.readInt();
        videoCount = in.readInt();
        share_url = in.readString();
        subject_class = in.readInt();
        act_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(img);
        dest.writeString(avatar);
        // anonymity goes out as 1 or 0, and the constructor maps only 1 back to true.
        dest.writeInt(anonymity ? 1 : 0);
        dest.writeInt(createTime);
        dest.writeLong(destroyTime);
        dest.writeInt(member);
        dest.writeInt(replyCount);
        dest.writeInt(videoCount);
        dest.writeString(share_url);
        dest.writeInt(subject_class);
        dest.writeString(act_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android creates instances from a Parcel through this field, which is why it must be public,
     * static and named CREATOR.
     */
    public static final Creator<BurstTopicModel> CREATOR = new Creator<BurstTopicModel>() {
        @Override
        public BurstTopicModel createFromParcel(Parcel in) {
            return new BurstTopicModel(in);
        }

        @Override
        public BurstTopicModel[] newArray(int size) {
            return new BurstTopicModel[size];
        }
    };

    @Override
    public String toString() {
        return "BurstTopicModel{id=" + id + ", title='" + title + "'}";
    }
}
