/*
 * Progress and location of one task. TaskHelper fills its sizes, speed and status from a native
 * DownloadTaskInfo, then copies them on into a TaskInfo.
 */
package com.dravilix.download.core.task;

/**
 * 任务核心信息<p>
 */
public class TaskCoreInfo {
    public String refUrl;
    public String md;
    public String localPath;
    public long totalSize;
    public long downloadSize;
    public int speed;
    public String name;
    /**
     * Already mapped from the native int code through TaskHelper.toTaskStatus.
     */
    public TaskStatus status;
    public TaskCreateType createType;
    
    @Override
    public String toString() {
        // Leaves name and createType out of the text.
        return " refUrl: " + refUrl + " md: " + md + " localPath: " + localPath + " totalSize: " + totalSize + " downloadSize: " + downloadSize
                + " speed: " + speed + " status: " + status;
    }
    
    public enum TaskCreateType {
        ORDINARY,
        MERGE
    }
    
}
