/*
 * Lifecycle state of a task: parsing, downloading and merging, each with a paused form, plus NULL,
 * COMPLETE and ERROR. TaskHelper.toTaskStatus produces only DOWNLOADING, DOWNLOADING_PAUSE,
 * MERGING, COMPLETE and ERROR.
 */
package com.dravilix.download.core.task;

import android.os.Parcel;
import android.os.Parcelable;

public enum TaskStatus implements Parcelable {
    NULL,
    PARSING,
    DOWNLOADING,
    MERGING,
    PARSING_PAUSE,
    DOWNLOADING_PAUSE,
    MERGING_PAUSE,
    COMPLETE,
    ERROR;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Sent as the constant's name; createFromParcel reads it back with valueOf, which throws
        // for a name it does not know.
        p.writeString(name());
    }

    public static Parcelable.Creator<TaskStatus> CREATOR = new Parcelable.Creator<TaskStatus>() {

        @Override
        public TaskStatus createFromParcel(Parcel source) {
            return TaskStatus.valueOf(source.readString());
        }

        @Override
        public TaskStatus[] newArray(int size) {
            return new TaskStatus[size];
        }

    };
}
