package com.dravilix.recorder.view;

import android.content.Context;
import android.view.TextureView;

/**
 * TextureView for the camera preview that keeps the aspect ratio of the video size.
 */
public class CameraTextureView extends TextureView {

    private int videoWidth;
    private int videoHeight;
    private int cameraRotation;

    public CameraTextureView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    /**
     * Rotation of the camera picture in degrees (not the view rotation).
     */
    public void setRotation(int rotation) {
        cameraRotation = rotation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        // a rotation of 90 or 270 shows the picture with its sides swapped
        boolean swap = cameraRotation % 180 != 0;
        int w = swap ? videoHeight : videoWidth;
        int h = swap ? videoWidth : videoHeight;
        setMeasuredDimension(width, width * h / w);
    }
}
