package com.dravilix.topvideo.core.upload.step.callback;

import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;

/**
 * Callbacks a step fires around its work on one burst.
 */
public interface UploadStepListener {
    void onStart(UploadBurstInfo uploadData);

    void onEnd(UploadBurstInfo uploadData);
}
