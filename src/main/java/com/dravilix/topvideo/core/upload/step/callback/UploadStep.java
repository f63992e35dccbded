package com.dravilix.topvideo.core.upload.step.callback;

import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;

/**
 * A single upload step run against one burst, reporting state changes and failure to the listener.
 */
public interface UploadStep<T> {
    void execute(UploadBurstInfo uploadData, UploadStepListener uploadStepListener, T... paras);
}
