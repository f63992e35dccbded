package com.dravilix.recorder.core.preview;

import android.graphics.Bitmap;

/**
 * Receives the frames loaded by VideoFramePreviewer, on its preview thread.
 */
public interface PreviewListener {
    void onVideoMultiPreviewLoaded(int index, double pos, Bitmap bitmap);

    void onVideoMultiPreviewLoadFinish(int count);

    void onVideoOnePreviewLoaded(double pos, Bitmap bitmap);
}
