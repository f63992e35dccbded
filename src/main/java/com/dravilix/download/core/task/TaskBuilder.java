/*
 * Holds the inputs needed to create a task, and lets Android pass them between components as a
 * Parcel. TaskHelper converts it to and from TaskInfo.
 */
package com.dravilix.download.core.task;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskBuilder implements Parcelable {

    public int duration;
    public String md;
    public String imageUrl;
    public String name;
    public String refUrl;
    /**
     * New builders default to MANUAL.
     */
    public TaskType taskType = TaskType.MANUAL;

    public TaskBuilder() {
        super();
    }

    /**
     * Reads fields in the same order writeToParcel writes them; adding a field to one method
     * without the other shifts every later read.
     */
    private TaskBuilder (Parcel p) {
        duration = p.readInt();
        md = p.readString();
        imageUrl = p.readString();
        name = p.readString();
        refUrl = p.readString();
        taskType = TaskType.valueOf(p.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(duration);
        p.writeString(md);
        p.writeString(imageUrl);
        p.writeString(name);
        p.writeString(refUrl);
        // The type travels as its enum name, so taskType must not be null here, and valueOf on the
        // reading side rejects a name it does not know.
        p.writeString(taskType.name());
    }

    public static Parcelable.Creator<TaskBuilder> CREATOR = new Parcelable.Creator<TaskBuilder> () {

        @Override
        public TaskBuilder createFromParcel(Parcel source) {
            return new TaskBuilder(source);
        }

        @Override
        public TaskBuilder[] newArray(int size) {
            return new TaskBuilder[size];
        }
        
    };
    
}
