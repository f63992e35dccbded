/*
 * Static conversions between the task types. Native snapshots flow DownloadTaskInfo to
 * TaskCoreInfo to TaskInfo through the two copy methods, which map status along the way.
 * TaskBuilder and TaskInfo convert to and from each other. TaskStatus is folded further into
 * TaskSchedulerStatus.
 */
package com.dravilix.download.core.task;

import com.dravilix.download.core.jni.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskHelper {
    private static final String TAG = "TaskHelper";
    
    /**
     * Returns null, not an empty list, when the collection is null or empty or the filter is null.
     * Otherwise it returns a new list holding the accepted items in iteration order.
     */
    public static List<TaskInfo> filter(Collection<TaskInfo> taskInfors, TaskFilter filter){
        List<TaskInfo> result = null;
        if(taskInfors != null && taskInfors.size() > 0 && filter != null) {
            result = new ArrayList<TaskInfo>(taskInfors.size());
            for(TaskInfo vi : taskInfors) {
                if(filter.accepts(vi)) {
                    result.add(vi);
                }
            }
        }
        return result;
    }
    
    /**
     * Copies only the progress fields and the mapped status; refUrl, md, name, localPath and
     * createType in dest stay as they were. A null argument makes this a no-op.
     */
    public static void copyFromDownloadInfo(TaskCoreInfo dest, DownloadTaskInfo source) {
        if(dest != null && source != null) {
            dest.downloadSize = source.downloadSize;
            dest.totalSize = source.totalSize;
            dest.speed = source.speed;
            dest.status = toTaskStatus(source.status);
        }
    }
    
    /**
     * Copies progress, status and localPath; schedulerStatus in dest is left alone, so callers
     * that need it must set it, for example with toSchedulerStatus.
     */
    public static void copyFromCoreInfo(TaskInfo dest, TaskCoreInfo source) {
        if(dest != null && source != null) {
            dest.downloadSize = source.downloadSize;
            dest.totalSize = source.totalSize;
            dest.speed = source.speed;
            dest.status = source.status;
            dest.localPath = source.localPath;
        }
    }
    
    /**
     * Stamps createTime with the current wall-clock milliseconds, so two conversions of one
     * builder get different times. ch, completeTime, progress and status keep TaskInfo's defaults.
     */
    public static TaskInfo toTaskInfo(TaskBuilder builder) {
        TaskInfo info = null;
        if(builder != null) {
            info = new TaskInfo();
            info.name = builder.name;
            info.duration = builder.duration;
            info.imageUrl = builder.imageUrl;
            info.md = builder.md;
            info.refUrl = builder.refUrl;
            info.taskType = builder.taskType;
            info.createTime = System.currentTimeMillis();
        }
        return info;
    }
    
    /**
     * Copies only the six creation fields back; progress, status, times and localPath are dropped.
     */
    public static TaskBuilder toTaskBuilder(TaskInfo info) {
        TaskBuilder builder = null;
        if(info != null) {
            builder = new TaskBuilder();
            builder.name = info.name;
            builder.duration = info.duration;
            builder.imageUrl = info.imageUrl;
            builder.md = info.md;
            builder.refUrl = info.refUrl;
            builder.taskType = info.taskType;
        }
        return builder;
    }
    
    /**
     * Starts from ERROR, so codes without a case also give ERROR; for example 4 gives ERROR.
     * FINISHED (5) gives MERGING, not COMPLETE: only MERGE_FINISHED (7) gives COMPLETE. CREATED
     * (0) and DOWNLOADING (2) both give DOWNLOADING.
     */
    public static TaskStatus toTaskStatus(int downloadStatus) {
        TaskStatus result = TaskStatus.ERROR;
        switch (downloadStatus) {
            case DownloadTaskInfo.STATUS_DOWNLOAD_FINISHED:
            case DownloadTaskInfo.STATUS_MERGE_MERGING:
                result = TaskStatus.MERGING;
                break;
                
            case DownloadTaskInfo.STATUS_DOWNLOAD_CREATED:
            case DownloadTaskInfo.STATUS_DOWNLOAD_DOWNLOADING:
                result = TaskStatus.DOWNLOADING;
                break;
                
            case DownloadTaskInfo.STATUS_DOWNLOAD_PAUSED:
                result = TaskStatus.DOWNLOADING_PAUSE;
                break;
                
            case DownloadTaskInfo.STATUS_ERROR:
                result = TaskStatus.ERROR;
                break;
                
            case DownloadTaskInfo.STATUS_MERGE_FINISHED:
                result = TaskStatus.COMPLETE;
                break;
        }
        return result;
    }
    
    /**
     * 任务状态映射成调度状态
     */
    public static TaskSchedulerStatus toSchedulerStatus(TaskStatus status){
        // status must not be null, because a switch on a null enum throws NullPointerException.
        // NULL and ERROR have no case and keep this ERROR default, and WAIT is never returned.
        TaskSchedulerStatus result = TaskSchedulerStatus.ERROR;
        switch(status) {
            case COMPLETE:
                result = TaskSchedulerStatus.COMPLETE;
                break;
            case DOWNLOADING:
            case PARSING:
            case MERGING:
                result = TaskSchedulerStatus.RUN;
                break;
            case DOWNLOADING_PAUSE:
            case PARSING_PAUSE:
            case MERGING_PAUSE:
                result = TaskSchedulerStatus.PAUSE;
                break;
        }
        return result;
    }
    
}
