/*
 * User profile extending BaseUserData that can be passed through Android Parcels. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, because a Parcel is
 * read back by position. CREATOR is what Android uses to rebuild instances from that stream. The
 * base fields followtime, sign, baoliao and zan are not written, so a rebuilt copy has their
 * default values.
 */
package com.dravilix.topvideo.core.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoData extends BaseUserData implements Parcelable {

    public String gender;
    public String profile;
    /**
     * Declared again, so it hides BaseUserData.share; code holding a BaseUserData reference reads
     * the base field, not this one.
     */
    public String share;
    public int followCount;
    public int fansCount;
    public int burstCount;
    public int praisedCount;
    /**
     * Also hides the inherited group field, just as share does.
     */
    public int group;
    public int prizeSum;
    public int baobaobi;

    public UserInfoData() {
    }

    protected UserInfoData(Parcel in) {
        userId = in.readString();
        nick = in.readString();
        avatar = in.readString();
        gender = in.readString();
        profile = in.readString();
        share = in.readString();
        followCount = in.readInt();
        fansCount = in.readInt();
        // The boolean travels as one byte: it is written as 1 or 0 and read back as true for any
        // non-zero value.
        followByMe = in.readByte() != 0;
        burstCount = in.readInt();
        praisedCount = in.readInt();
        group = in.readInt();
        prizeSum = in.readInt();
        baobaobi = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeString(profile);
        dest.writeString(share);
        dest.writeInt(followCount);
        dest.writeInt(fansCount);
        dest.writeByte((byte) (followByMe ? 1 : 0));
        dest.writeInt(burstCount);
        dest.writeInt(praisedCount);
        dest.writeInt(group);
        dest.writeInt(prizeSum);
        dest.writeInt(baobaobi);
    }

    public static final Parcelable.Creator<UserInfoData> CREATOR = new Creator<UserInfoData>() {
        @Override
        public UserInfoData createFromParcel(Parcel in) {
            return new UserInfoData(in);
        }

        @Override
        public UserInfoData[] newArray(int size) {
            return new UserInfoData[size];
        }
    };

    @Override
    public String toString() {
        // Only this class's own fields are printed; inherited ones such as userId and nick are
        // not.
        return "UserInfoData{" +
                "gender='" + gender + '\'' +
                ", profile='" + profile + '\'' +
                ", share='" + share + '\'' +
                ", followCount=" + followCount +
                ", fansCount=" + fansCount +
                ", burstCount=" + burstCount +
                ", praisedCount=" + praisedCount +
                ", group=" + group +
                ", prizeSum=" + prizeSum +
                ", baobaobi=" + baobaobi +
                '}';
    }
}
