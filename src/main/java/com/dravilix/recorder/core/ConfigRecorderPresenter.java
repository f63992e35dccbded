/*
 * Gives the recorder UI one place to read and change camera capabilities by delegating to the
 * host's CameraWrapper. At construction it records the zoom, flash and exposure limits and scans
 * all cameras for front and back ones, so those getters reflect that moment. Current zoom,
 * exposure, torch state and preview size are read live through the wrapper. focusAtTouch turns a
 * touch point into one weighted focus area and passes it to the wrapper's queued manual focus.
 */
package com.dravilix.recorder.core;

import android.graphics.Rect;
import android.hardware.Camera;

import com.dravilix.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ConfigRecorderPresenter {
    public static final String TAG = "ConfigRecorderPresenter";
    private boolean zoomSupported;
    private boolean flashSupported;
    private boolean hasFrontCamera;//是否有前置摄像头
    private boolean hasBackCamera;//是否有后置摄像头
    private int maxExposureCompensation;
    private int minExposureCompensation;
    private int maxZoom;
    private int cameraId;
    private BaseRecorder host;
    private CameraWrapper wrapper;


    /**
     * The host's wrapper should already hold camera parameters; otherwise the recorded
     * capabilities come back as false and 0.
     */
    public ConfigRecorderPresenter(BaseRecorder host) {
        this.host = host;
        this.zoomSupported = false;
        this.flashSupported = false;
        this.hasFrontCamera = false;
        this.hasBackCamera = false;
        this.wrapper = host.getCameraWrapper();
        this.cameraId = host.getCameraId();
        this.loadCameraState();
    }

    private void loadCameraState() {
        this.zoomSupported = this.wrapper.isZoomSupported();
        this.maxZoom = this.wrapper.getMaxZoom();
        this.flashSupported = this.wrapper.isFlashSupported();
        this.maxExposureCompensation = this.wrapper.getMaxExposureCompensation();
        this.minExposureCompensation = this.wrapper.getMinExposureCompensation();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // Flags are only ever set to true, so one camera of each facing is enough to mark it
        // present.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                hasFrontCamera = true;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                hasBackCamera = true;
            }
        }
    }

    public boolean hasFrontCamera() {
        return this.hasFrontCamera;
    }

    public boolean isFlashSupported() {
        return flashSupported;
    }

    public boolean isTorchOn() {
        return wrapper.isTorchOn();
    }

    public boolean toggleFlash(){
        return wrapper.toggleFlash();
    }

    public boolean isZoomSupported() {
        return this.zoomSupported;
    }

    public int getMaxExposureCompensation() {
        return this.maxExposureCompensation;
    }

    public int getMinExposureCompensation() {
        return this.minExposureCompensation;
    }

    public int getExposureCompensation() {
        return this.wrapper.getExposureCompensation();
    }

    public int getMaxZoom() {
        return this.maxZoom;
    }

    public int getZoom() {
        return this.wrapper.getZoom();
    }

    public boolean setZoom(int value) {
        return this.wrapper.setZoom(value);
    }

    public void setExposureCompensation(int value, CameraWrapper.ExposureCallback callback) {
        this.wrapper.setExposureCompensation(value, callback);
    }


    public boolean isCameraAvailable() {
        return true;
    }

    public int getCameraOrientation() {
        Camera.CameraInfo cameraInfo =
                new Camera.CameraInfo();
        // Uses the cameraId captured at construction, so a later camera switch on the host is not
        // seen here.
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.orientation;
    }


    public boolean manualFocus(Camera.AutoFocusCallback callback, List<Camera.Area> focusAreas){
        return wrapper.manualFocus(callback, focusAreas);
    }


    // Maps the touch position to a focus area in the camera's -1000..1000 coordinate space.
    public boolean focusAtTouch(Camera.AutoFocusCallback callback, int previewOrientation, int[] pos, int focusAreaSize) {
        // previewOrientation is used as the target length of the preview's short side. Example:
        // 640x480 with previewOrientation 1080 gives pvW 1440 and pvH 1080.
        Camera.Parameters parameters = wrapper.getCamera().getParameters();
        Camera.Size previewSize = parameters.getPreviewSize();
        int previewLongSizeSmall = Math.min(previewSize.width, previewSize.height);
        int pvW = previewSize.width * previewOrientation / previewLongSizeSmall;
        int pvH = previewSize.height * previewOrientation / previewLongSizeSmall;
        int focusTouchX = 0;
        int focusTouchY = 0;
        // Only rotations 90 and 270 move the touch centre from 0,0. Continuing the example at
        // rotation 90, touch pos (540, 720) gives focusTouchX 720 and focusTouchY 540.
        switch (CameraWrapper.getDisplayRotation(cameraId)){
            case 0:
                break;
            case 90:
                focusTouchX = pvH - previewOrientation + pos[1];
                focusTouchY = previewOrientation - pos[0];
                break;
            case 180:
                break;
            case 270:
                focusTouchX = previewOrientation - pos[1] + (pvH - previewOrientation);
                focusTouchY = pos[0];
                break;
        }

        Rect focusRect = new Rect();
        focusRect.left = focusTouchX - focusAreaSize / 2;
        focusRect.top = focusTouchY - focusAreaSize / 2;
        focusRect.right = focusTouchX + focusAreaSize / 2;
        focusRect.bottom = focusTouchY + focusAreaSize / 2;
        Log.d(TAG, "calculateTapArea focus rectF:" + focusRect);

        // X is scaled by pvH and Y by pvW into -1000..1000. With area size 100 in the example, the
        // rect 670,490,770,590 becomes left 240, top -320, right 425, bottom -181 after integer
        // division.
        focusRect.left = clamp(focusRect.left * 2000 / pvH - 1000, -1000, 1000);
        focusRect.top= clamp(focusRect.top * 2000 / pvW - 1000, -1000, 1000);
        focusRect.right = clamp(focusRect.right * 2000 / pvH - 1000, -1000, 1000);
        focusRect.bottom = clamp(focusRect.bottom * 2000 / pvW - 1000, -1000, 1000);
        ArrayList<Camera.Area> focusList = new ArrayList<>();
        // A single area at weight 1000, the highest weight Camera.Area accepts.
        Camera.Area focusArea = new Camera.Area(focusRect, 1000);
        focusList.add(focusArea);

        return wrapper.manualFocus(callback, focusList);
    }

    /**
     * Keeps each edge inside the -1000..1000 range that Camera.Area coordinates must use.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public void logFocusDistances() {
        wrapper.logFocusDistances();
    }

    public void cancelFocus() {
        wrapper.cancelAutoFocus();
    }

    public Camera.Size getPreviewSize() {
        return wrapper.getPreviewSize();
    }
}
