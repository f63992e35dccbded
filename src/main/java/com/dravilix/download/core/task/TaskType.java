/*
 * Marks a task as MANUAL or AUTO; MANUAL is the default in both TaskBuilder and TaskInfo.
 */
package com.dravilix.download.core.task;

import android.os.Parcel;
import android.os.Parcelable;

public enum TaskType implements Parcelable {
    MANUAL,
    AUTO;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Sent as the constant's name and rebuilt with valueOf, the same way TaskInfo and
        // TaskBuilder send it.
        p.writeString(name());
    }

    public static Parcelable.Creator<TaskType> CREATOR = new Parcelable.Creator<TaskType>() {

        @Override
        public TaskType createFromParcel(Parcel source) {
            return TaskType.valueOf(source.readString());
        }

        @Override
        public TaskType[] newArray(int size) {
            return new TaskType[size];
        }
    };
}
