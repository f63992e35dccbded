/*
 * Holds one managed download's stored description (source uri, target folder and file name, file
 * type, retry budget) together with its changing state, progress, error code and flag bits, all as
 * public fields that the state starts at waiting.
 */
package com.dravilix.base.utils.downloadmanager;

import java.io.File;

/**
 * The stored record and live state of one download.
 */
public class DownloadTaskInfo {
    public static final int STATE_ERROR = -1;
    public static final int STATE_COMPLETE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DOWNLOADING = 3;

    /**
     * The two FLAG values are separate bits, so flags can hold both at once.
     */
    public static final int FLAG_PAUSED = 1;
    public static final int FLAG_SUSPENDED = 2;

    public String downloadId;
    /** index into {@link DownloadTaskTypes#ALL_TASK_TYPES} */
    public int type;
    public int fileType;
    public String uri;
    public String fileName;
    public String folder;
    public int state = STATE_WAITING;
    public int progress;
    public int errorCode;
    public int retryCount;
    public int flags;

    public String getFilePath() {
        return folder + File.separator + fileName;
    }
}
