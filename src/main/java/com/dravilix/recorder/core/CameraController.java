/*
 * Declares the camera operations a controller offers: preview view, focus and flash modes, open,
 * close, release and initialize.
 */
package com.dravilix.recorder.core;

import android.view.View;

public interface CameraController {
     void setPreviewView(View previewView);

     void setFocusMode(String mode);

     void open();

     void close();

     void release();

     void setFlashMode(String torch);

     void initialize();
}
