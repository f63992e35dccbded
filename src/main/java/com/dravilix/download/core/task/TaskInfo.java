/*
 * The full task record shared across Android components as a Parcel. It joins the creation fields
 * from TaskBuilder, the progress copied in from TaskCoreInfo, and both the task status and the
 * scheduler status. Parcel order is fixed: the private constructor must read exactly what
 * writeToParcel writes, in the same order.
 */
package com.dravilix.download.core.task;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskInfo implements Parcelable {

    public int duration;
    public int ch;
    /**
     * Set by TaskHelper.toTaskInfo from System.currentTimeMillis.
     */
    public long createTime;
    public long completeTime;
    public String md;
    public String localPath;
    public String imageUrl;
    public String name;
    public String refUrl;
    public int speed;
    public long downloadSize;
    public long totalSize;
    /**
     * A new record starts as MANUAL, with status NULL and scheduler state WAIT.
     */
    public TaskType taskType = TaskType.MANUAL;
    public TaskStatus status = TaskStatus.NULL;
    public TaskSchedulerStatus schedulerStatus = TaskSchedulerStatus.WAIT;

    public TaskInfo() {
        super();
    }

    /**
     * Mirrors writeToParcel field for field; a mismatch in order or type corrupts every later
     * field. The three enums are read by name, so valueOf throws IllegalArgumentException on an
     * unknown name.
     */
    private TaskInfo (Parcel p) {
        duration = p.readInt();
        ch = p.readInt();
        createTime = p.readLong();
        completeTime = p.readLong();
        md = p.readString();
        localPath = p.readString();
        imageUrl = p.readString();
        name = p.readString();
        refUrl = p.readString();
        speed = p.readInt();
        downloadSize = p.readLong();
        totalSize = p.readLong();
        taskType = TaskType.valueOf(p.readString());
        status = TaskStatus.valueOf(p.readString());
        schedulerStatus = TaskSchedulerStatus.valueOf(p.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(duration);
        p.writeInt(ch);
        p.writeLong(createTime);
        p.writeLong(completeTime);
        p.writeString(md);
        p.writeString(localPath);
        p.writeString(imageUrl);
        p.writeString(name);
        p.writeString(refUrl);
        p.writeInt(speed);
        p.writeLong(downloadSize);
        p.writeLong(totalSize);
        // name() is called on each enum field, so taskType, status and schedulerStatus must not be
        // null when parcelling.
        p.writeString(taskType.name());
        p.writeString(status.name());
        p.writeString(schedulerStatus.name());
    }

    public static Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo> () {

        @Override
        public TaskInfo createFromParcel(Parcel source) {
            return new TaskInfo(source);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
        
    };

    @Override
    public String toString() {
        // Leaves md, ch, the two times and imageUrl out of the text.
        return "name: " + name + " refUrl: " + refUrl + " totalSize: " + totalSize + " downloadSize: " + downloadSize
                + " speed: " + speed + " status: " + status + " schedulerStatus: " + schedulerStatus + " localPath: " + localPath;
    }
    
}
