/*
 * Immutable snapshot of one download's id, state, progress and error code, set once by the
 * constructor and only read afterwards, so a listener holding it never sees later changes of the
 * download.
 */
package com.dravilix.base.utils.downloadmanager.listener;

/**
 * A download's state at one moment: {@link com.dravilix.base.utils.downloadmanager.DownloadTaskInfo}
 * STATE_* values.
 */
public class DownloadState {
    private final String downloadId;
    private final int state;
    private final int progress;
    private final int errorCode;

    public DownloadState(String downloadId, int state, int progress, int errorCode) {
        this.downloadId = downloadId;
        this.state = state;
        this.progress = progress;
        this.errorCode = errorCode;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
