/*
 * A snapshot of one native task: name, reference URL, sizes, speed and a raw int status code.
 * TaskHelper.copyFromDownloadInfo turns this into a TaskCoreInfo.
 */
package com.dravilix.download.core.jni;

/**
 * 任务状态:创建,下载中,暂停,完成,出错
 */
public class DownloadTaskInfo {

    /**
     * The codes skip 1 and 4; TaskHelper.toTaskStatus maps any code not listed here to
     * TaskStatus.ERROR.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_DOWNLOAD_CREATED = 0;
    public static final int STATUS_DOWNLOAD_DOWNLOADING = 2;
    public static final int STATUS_DOWNLOAD_PAUSED = 3;
    public static final int STATUS_DOWNLOAD_FINISHED = 5;
    public static final int STATUS_MERGE_MERGING = 6;
    public static final int STATUS_MERGE_FINISHED = 7;

    public String name;
    public String refUrl;
    public long totalSize;
    public long downloadSize;
    public int speed;
    public int status;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof DownloadTaskInfo) {
            DownloadTaskInfo info = (DownloadTaskInfo) o;
            // Compares all six fields, speed included, so two snapshots of one task stop being
            // equal as soon as the speed changes.
            if (name.equals(info.name) && refUrl.equals(info.refUrl) && totalSize == info.totalSize
                    && downloadSize == info.downloadSize && speed == info.speed && status == info.status) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "name: " + name + " refUrl: " + refUrl + " totalSize: " + totalSize + " downloadSize: " + downloadSize
                + " speed: " + speed + " status: " + status;
    }
}
