/*
 * Scheduling state of a task, derived from TaskStatus by TaskHelper.toSchedulerStatus. That
 * mapping never yields WAIT; WAIT is only TaskInfo's starting value.
 */
package com.dravilix.download.core.task;

import android.os.Parcel;
import android.os.Parcelable;

public enum TaskSchedulerStatus implements Parcelable {
    RUN,
    WAIT,
    PAUSE,
    COMPLETE,
    ERROR;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Sent as the constant's name and rebuilt with valueOf, so reordering constants keeps
        // parcels readable but renaming one does not.
        p.writeString(name());
    }

    public static Parcelable.Creator<TaskSchedulerStatus> CREATOR = new Parcelable.Creator<TaskSchedulerStatus>() {

        @Override
        public TaskSchedulerStatus createFromParcel(Parcel source) {
            return TaskSchedulerStatus.valueOf(source.readString());
        }

        @Override
        public TaskSchedulerStatus[] newArray(int size) {
            return new TaskSchedulerStatus[size];
        }

    };
}
