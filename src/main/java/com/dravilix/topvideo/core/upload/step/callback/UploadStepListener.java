package com.dravilix.topvideo.core.upload.step.callback;

import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;

/**
 * Callbacks a step fires on one burst: each change of its state, and a failure.
 */
public interface UploadStepListener {
    void onStateChanged(UploadBurstInfo uploadData);

    void onError(UploadBurstInfo uploadData);
}
