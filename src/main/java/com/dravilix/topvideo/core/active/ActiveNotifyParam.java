/*
 * Carries the type code used as the message id and the string resource for the notification text,
 * and can be written to and rebuilt from a Parcel.
 */
package com.dravilix.topvideo.core.active;

import android.os.Parcel;
import android.os.Parcelable;

public class ActiveNotifyParam implements Parcelable {

    /**
     * Required by Parcelable to rebuild single instances and arrays.
     */
    public static final Creator<ActiveNotifyParam> CREATOR = new Creator<ActiveNotifyParam>() {

        @Override
		public ActiveNotifyParam[] newArray(int size) {
			return new ActiveNotifyParam[size];
		}

		@Override
		public ActiveNotifyParam createFromParcel(Parcel source) {
			return new ActiveNotifyParam(source);
		}

    };

    /** 要显示的消息资源ID */
    public int notifyMsgResId;
    public String msgId;

    public ActiveNotifyParam(String msgId, int notifyMsgResId) {
        this.msgId = msgId;
        this.notifyMsgResId = notifyMsgResId;
    }

    /**
     * Fields are read in the order writeToParcel writes them, the int and then the string;
     * changing one order without the other corrupts both values.
     */
    protected ActiveNotifyParam(Parcel in) {
        this.notifyMsgResId = in.readInt();
        this.msgId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.notifyMsgResId);
        dest.writeString(this.msgId);
    }

    @Override
    public String toString() {
        return "ActiveNotifyParam{" +
                "notifyMsgResId=" + notifyMsgResId +
                ", msgId='" + msgId + '\'' +
                '}';
    }
}
