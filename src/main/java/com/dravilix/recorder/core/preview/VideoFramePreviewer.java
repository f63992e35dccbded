package com.dravilix.recorder.core.preview;

import android.graphics.Bitmap;

import com.dravilix.base.utils.Log;

/**
 * Loads thumbnails of a video through the native retriever and hands them to a PreviewListener.
 */
public class VideoFramePreviewer implements PreviewCallback {

    private static final String TAG = "VideoFramePreviewer";

    private final NativePreviewRetriever retriever;
    private PreviewListener listener;

    public VideoFramePreviewer() {
        retriever = new NativePreviewRetriever();
        retriever.setCallback(this);
    }

    public void setPreviewListener(PreviewListener listener) {
        this.listener = listener;
    }

    public void setVideoPath(String path) {
        Log.d(TAG, "setVideoPath " + path);
        retriever.setDataSource(path);
    }

    public void setFlipType(int flipType) {
        retriever.setFlipType(flipType);
    }

    /**
     * Pixel budget of one decoded thumbnail.
     */
    public void setMaxPixels(int maxPixels) {
        retriever.setMaxPixels(maxPixels);
    }

    /**
     * Loads count frames spread from start to end, in seconds.
     */
    public void loadMultiPreview(double start, double end, int count) {
        retriever.requestMultiPreview(start, end, count);
    }

    public void stop() {
        retriever.stopMultiTask();
        retriever.stopSingleTask();
    }

    public void release() {
        listener = null;
        retriever.release();
    }

    @Override
    public void onSingleCaptured(double pos, Bitmap bmp) {
        PreviewListener l = listener;
        if (l != null) {
            l.onVideoOnePreviewLoaded(pos, bmp);
        }
    }

    @Override
    public void onMultiCaptured(int index, double pos, Bitmap bmp) {
        PreviewListener l = listener;
        if (l != null) {
            l.onVideoMultiPreviewLoaded(index, pos, bmp);
        }
    }

    @Override
    public void onMultiDone(int count) {
        PreviewListener l = listener;
        if (l != null) {
            l.onVideoMultiPreviewLoadFinish(count);
        }
    }
}
