/*
 * Opens an android.hardware.Camera, sets it up for recording with a 480-pixel-high preview, binds
 * it to a preview view, and then offers focus, flash, zoom and exposure controls on it. The cached
 * parameters field is shared by nearly every method: setupPreview fills it, most setters change it
 * and push it back with setParameters, and getParameters reads it from the camera only when it is
 * still null. setupPreview has to succeed before startPreview. Manual focus and exposure changes
 * are not applied on the caller's thread; enqueueTask hands them to a TaskRunner thread keyed by
 * task type, so a newer request of one type replaces an older one still waiting.
 */
package com.dravilix.recorder.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.dravilix.base.utils.Log;
import com.dravilix.recorder.core.config.MediaRecorderSetting;
import com.dravilix.recorder.util.DeviceSupport;
import com.dravilix.recorder.view.CameraGLView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraWrapper {
    private static final String TAG = "CameraWrapper";
    /**
     * Map keys for TaskRunner, so at most one focus task and one exposure task wait at any time.
     */
    private static String focusTaskKey = "TYPE_FOCUS";
    private static String exposureTaskKey = "TYPE_EXPOSURE";
    /**
     * PREFERRED_HEIGHT and MAX_HEIGHT are both 480, so the preview size search only accepts sizes
     * exactly 480 pixels high.
     */
    public static final int PREFERRED_HEIGHT = 480;

    public static final int MAX_HEIGHT = 480;
    private Camera camera;
    private Surface surface;
    private View previewView;
    private TaskRunner taskRunner;
    /**
     * Cached copy that is changed in place and re-applied; queued tasks read and write it from the
     * runner thread too.
     */
    protected Camera.Parameters parameters = null;
    /**
     * Guards running, the replacement of taskRunner and the removal of finished tasks from the
     * task map.
     */
    private final Object lock = new Object();
    /**
     * True while a TaskRunner loop is active; release clears it, which ends the loop after its
     * current task and makes queued tasks skip their camera calls.
     */
    private volatile boolean running = false;
    private int displayOrientation;

    /**
     * Opens and configures the camera only when none is held, then binds the preview to the view.
     * An already open camera skips configuration and is only rebound. It returns false and
     * releases the camera on any failure, and also returns false when the view is null.
     */
    protected boolean setupPreview(View surfaceView, CameraOptions cameraOptions) {
        Log.i(TAG, "surfaceView : " + surfaceView);
        if(camera == null){
            try {
                camera = Camera.open(cameraOptions.cameraId);
                parameters = camera.getParameters();
            }catch (Exception e){
                // One retry only; if the second open or getParameters also throws, any partly
                // opened camera is released and the method fails.
                try {
                    e.printStackTrace();
                    camera = Camera.open(cameraOptions.cameraId);
                    parameters = camera.getParameters();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    releaseCamera();
                    return false;
                }
            }

            try{
                // Scene mode and white balance are set to auto only when the driver lists that
                // value, so setParameters is not handed an unsupported mode.
                List<String> sceneModes = parameters.getSupportedSceneModes();
                if(sceneModes != null && !sceneModes.isEmpty()) {
                    if(sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)){
                        parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                    }
                }

                List<String> whiteModes = parameters.getSupportedWhiteBalance();
                if(whiteModes != null && !whiteModes.isEmpty()) {
                    if(whiteModes.contains(Camera.Parameters.WHITE_BALANCE_AUTO)){
                        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

                    }
                }

                List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
                List<Camera.Size> picSizes = parameters.getSupportedPictureSizes();
                int prevViewWidth = 0;
                int prevViewHeight = 0;
                if(previewSizes != null) {
                    Iterator<Camera.Size> sizeIterator;
                    for(sizeIterator = previewSizes.iterator(); sizeIterator.hasNext(); ){
                        Camera.Size size = sizeIterator.next();
                        Log.e(TAG, "previewSizes = (" + size.width + "," + size.height + ")");
                    }
                    // Keeps the tallest size that is exactly 480 high and that also appears in the
                    // video and picture lists when those lists exist; because of the strict
                    // less-than, the first match in list order wins. Example: 640x480 and 720x480
                    // both listed gives 640x480, since 720x480 is not taller.
                    for(Camera.Size size: previewSizes){
                        if((size.height >= PREFERRED_HEIGHT && size.height <= MAX_HEIGHT && (videoSizes == null || videoSizes.contains(size)) && (picSizes == null || picSizes.contains(size)) && prevViewHeight < size.height)) {
                            prevViewWidth = size.width;
                            prevViewHeight = size.height;
                        }
                    }
                }
                if(videoSizes !=null ){
                    for(Camera.Size sze: videoSizes){
                        Log.e(TAG, "videoSizes = (" + sze.width + "," + sze.height + ")");
                    }
                }

                if(picSizes !=null) {
                    Iterator<Camera.Size> sizeIterator;
                    for (sizeIterator = picSizes.iterator(); sizeIterator.hasNext(); ) {
                        Camera.Size size = sizeIterator.next();
                        Log.e(TAG, "picSizes = (" + size.width + "," + size.height + ")");
                    }

                }

                // When nothing matched, both values stay 0, so the product is 0 and 640x480 is
                // used as is.
                if(prevViewWidth * prevViewHeight == 0){
                    prevViewWidth = 640;
                    prevViewHeight = 480;
                }
                Log.d(TAG, "previewSize = (" + prevViewWidth + "," + prevViewHeight + ")");
                parameters.setPreviewSize(prevViewWidth, prevViewHeight);
                parameters.setPreviewFormat(ImageFormat.NV21);


                // The driver reports this vendor key as a string, and stabilization is turned on
                // only for the exact value "true".
                String stabilizationSupported = parameters.get("video-stabilization-supported");
                if("true".equals(stabilizationSupported)) {
                    parameters.set("video-stabilization", "true");
                }

                // getDisplayRotation works from camera info alone, so the orientation depends on
                // the camera's facing and sensor mounting, not on how the device is held.
                displayOrientation = getDisplayRotation(cameraOptions.cameraId);
                camera.setDisplayOrientation(displayOrientation);
                // Picture size, recording hint and video size may be rejected by some drivers;
                // that failure is logged, those settings are undone and the setParameters below
                // still runs.
                String savedParameters = parameters.flatten();
                try {
                    parameters.setPictureSize(prevViewWidth, prevViewHeight);
                    parameters.setRecordingHint(true);
                    parameters.set("video-size", prevViewWidth + "x" + prevViewHeight);
                    camera.setParameters(parameters);
                }catch (Exception e){
                    e.printStackTrace();
                    parameters.unflatten(savedParameters);
                }
                // Runs whether or not the attempt above failed, so the settings made before that
                // attempt always reach the camera.
                camera.setParameters(parameters);
                Log.d(TAG, "parameters=" + parameters.hashCode());
            }catch (Exception e){
                e.printStackTrace();
                releaseCamera();
                return false;
            }

        }

        boolean ret = false;
        if(camera != null && surfaceView != null) {
            try {
                Camera.Parameters parms = camera.getParameters();
                Camera.Size previewSize = parms.getPreviewSize();
                Log.i(TAG, String.format("previewSize(%d, %d)", previewSize.width, previewSize.height));
                long startPreview = System.currentTimeMillis();
                // Texture-backed views get a buffer sized to the chosen preview before they are
                // attached. If a TextureView's texture is not yet available, getSurfaceTexture
                // returns null, the exception is caught and the camera is released.
                if(surfaceView instanceof CameraGLView){
                    SurfaceTexture surface = ((CameraGLView)surfaceView).getSurfaceTexture();
                    surface.setDefaultBufferSize(previewSize.width, previewSize.height);
                    camera.setPreviewTexture(surface);
                }else if (surfaceView instanceof TextureView){


                    SurfaceTexture surface = ((TextureView)surfaceView).getSurfaceTexture();

                    surface.setDefaultBufferSize(previewSize.width, previewSize.height);
                    camera.setPreviewTexture(surface);

                }else if (surfaceView instanceof SurfaceView){
                    SurfaceHolder surfaceHolder = ((SurfaceView)surfaceView).getHolder();
                    // Only the SurfaceView branch sets the surface field, so getSurface reflects
                    // only SurfaceView bindings.
                    surface = surfaceHolder.getSurface();
                    camera.setPreviewDisplay(surfaceHolder);
                    // Push-buffer surface type is set only on devices where DeviceSupport reports
                    // no automatic surface type.
                    if(!DeviceSupport.hasAutoSurfaceType()){
                        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    }
                }

                // Measures only the binding above, because the preview itself is started later by
                // startPreview.
                Log.i(TAG, "startPreview time = " + (System.currentTimeMillis() - startPreview));
                previewView = surfaceView;
                Log.i(TAG, "startPreview.");
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                releaseCamera();
                ret = false;
            }

        }
        return ret;
    }

    /**
     * Needs a camera opened by setupPreview. A failed start is only logged and returns false; the
     * camera is not released.
     */
    protected boolean startPreview(){
        boolean ret = false;
        if(camera != null) {
            try {
                camera.startPreview();
                ret = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * Applies the last entry of the supported fps range list. It returns 1 whenever a camera and
     * parameters exist, even if setParameters threw, and returns -1 otherwise.
     */
    public int applyFpsRange() {
        int ret = -1;
        if (camera != null && parameters != null) {

            List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
            int[] fpsRange = fpsRanges.get(fpsRanges.size() - 1);
            for (int i=0; i<fpsRange.length; i++) {
                Log.d(TAG, "fpsRanges " + i + " " + fpsRange[0] + "-" + fpsRange[1]);
            }
            try {
                parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                camera.setParameters(parameters);
                // Set after setParameters, so the recording hint only changes the cached copy
                // until the next setParameters call sends it to the camera.
                parameters.setRecordingHint(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret = 1;
        }
        return ret;
    }


    /**
     * Debug mode applies the stored focus mode without checking whether the camera supports it.
     * Otherwise the order of preference is auto, then continuous picture, then continuous video.
     * Failures are logged and not reported to the caller.
     */
    public void applyFocusMode(Context context) {
        if (camera != null && parameters != null) {
            try {
                if (MediaRecorderSetting.isDebugMode(context)) {
                    String mode = MediaRecorderSetting.getCameraFocusMode(context);
                    parameters.setFocusMode(mode);
                } else {
                    List<String> modes = parameters.getSupportedFocusModes();
                    if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                    } else if(modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else {
                        Log.i(TAG, "Camera does not support autofocus");
                    }
                }

                // Runs even when no focus mode matched, so the other cached changes are still
                // pushed to the camera.
                camera.setParameters(parameters);
                Log.i(TAG, "Camera focusMode = " + parameters.getFocusMode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public View getPreviewView() {
        return previewView;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Clears the preview callback before stopping so no frame is delivered during release. Setting
     * camera to null makes the next setupPreview open a fresh camera; the cached parameters field
     * is kept.
     */
    public final void releaseCamera() {
        try {
            Log.v(TAG, "stopPreview:");
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears running before releasing, so any queued focus or exposure task finds it false and
     * skips its camera calls.
     */
    public void release() {
        Log.v(TAG, "release");
        running = false;
        releaseCamera();
    }


    /**
     * Checks each camera in turn and stops at the first one with the requested facing; returns
     * false when there are no cameras.
     */
    public static boolean hasCameraFacing(int cameraFacing) {
        boolean bRet = false;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            Log.d(TAG, "hasCameraWithFacing orientation=" + cameraInfo.orientation + " facing=" + cameraInfo.facing);
            if (cameraInfo.facing == cameraFacing) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    /**
     * Reads the cached parameters rather than the camera, and treats both torch and on as lit.
     */
    public boolean isTorchOn() {

        boolean result = false;
        if (parameters != null) {
            try {
                String mode = parameters.getFlashMode();
                Log.i(TAG, "mode = " + mode);
                if(!TextUtils.isEmpty(mode)) {
                    if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode) || Camera.Parameters.FLASH_MODE_ON.equals(mode)) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "toggleFlashMode", e);
            }
        }
        return result;
    }

    /**
     * True means only that the focus request was issued; the outcome arrives later through the
     * callback.
     */
    public boolean autoFocus(Camera.AutoFocusCallback callback) {

        boolean ret = false;
        if (camera != null) {

            try {
                camera.autoFocus(callback);
                ret = true;
            } catch (Exception e) {
                if (e != null) {
                    Log.e(TAG, "autoFocus", e);
                }

                ret = false;
            }
        }

        return ret;

    }

    public void cancelAutoFocus() {
        Log.d(TAG, "cancelAutoFocus");
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once the focus task is queued, not when focus finishes. An empty area list
     * throws at get(0), and the method then returns false through the catch block.
     */
    public boolean manualFocus(final Camera.AutoFocusCallback callback, final List<Camera.Area> focusAreas) {

        boolean ret = false;
        if (camera != null && focusAreas != null && parameters != null && DeviceSupport.supportsFocusAreas()) {

            try {
                Log.i(TAG, "manualFocus focusMode = " + parameters.getFocusMode() + "   focus area=" + focusAreas.get(0).rect.flattenToString());
                if (parameters.getMaxNumFocusAreas() <= 0) {
                    return false;
                }
                // The areas go into the shared cached parameters now, but they reach the camera
                // only when the queued task calls setParameters.
                parameters.setFocusAreas(focusAreas);

                // Runs on the TaskRunner thread, and checks running again because release may have
                // happened after the task was queued.
                Task task = new Task() {
                    @Override
                    public void execute() {
                        if(running) {

                            camera.setParameters(parameters);
                            camera.autoFocus(callback);
                        }
                    }
                };
                enqueueTask(focusTaskKey, task);
                ret = true;
            } catch (Exception e) {
                if (e != null) {
                    Log.e(TAG, "autoFocus", e);
                }

                ret = false;
            }
        }

        return ret;

    }

    /**
     * Android fills the three slots as near, optimal and far focus distances.
     */
    public void logFocusDistances() {
        if (camera != null && parameters != null) {
            float[] distances = new float[3];
            parameters.getFocusDistances(distances);
            Log.d(TAG, "getFocusDistances distances = (" + distances[0] + "," + distances[1] + "," + distances[2] + ")");
        }

    }

    /**
     * A Thread can be started only once, so a runner whose loop has ended (running false) is
     * replaced with a new one before the task is added.
     */
    private void enqueueTask(String key, Task task) {
        synchronized (lock) {
            if (taskRunner == null || !running) {
                taskRunner = new TaskRunner();
            }
            taskRunner.enqueue(key, task);

        }
    }

    /**
     * The local displayOrientation starts at 0, so a front camera gives (360 - orientation) % 360
     * and a back camera gives orientation itself. Example: front sensor at 270 gives 90; back
     * sensor at 90 gives 90.
     */
    public static int getDisplayRotation(int cameraId) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int displayOrientation = 0;
        int cameraFacing = info.facing;//0  背面   1 前面
        final boolean mIsFrontFace = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (mIsFrontFace) {
            displayOrientation = (info.orientation + displayOrientation) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            displayOrientation = (info.orientation - displayOrientation + 360) % 360;
        }

        Log.d(TAG, "getVideoRotation mIsFrontFace = " + mIsFrontFace + ",info.orientation=" + info.orientation + ",degrees=" + displayOrientation);
        return displayOrientation;

    }


    /**
     * Fetches from the camera only while the cache is null; once set, it is not refreshed from the
     * camera.
     */
    private Camera.Parameters getParameters() {
        try {
            if (this.parameters == null) {
                if (camera != null) {
                    this.parameters = camera.getParameters();
                }
            }
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.getMessage(), throwable);
        }
        return this.parameters;
    }

    /**
     * Any non-empty mode other than off is switched to off; an empty or off mode is switched to
     * torch. The result of setFlashMode is not used, so true means only that parameters existed.
     */
    public boolean toggleFlash() {
        Camera.Parameters localCameraParams = parameters;
        boolean ret = false;
        try {
            if (localCameraParams != null) {
                String modeFlash = parameters.getFlashMode();
                if (!TextUtils.isEmpty(modeFlash) && !Camera.Parameters.FLASH_MODE_OFF.equals(modeFlash)) {
                    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                ret = true;

            }
        } catch (Exception e) {
            Log.e(TAG, "toggleFlashMode", e);
        }
        return ret;
    }


    /**
     * Only torch and off are applied. Any other value changes nothing and still returns true when
     * a camera and parameters exist.
     */
    private boolean setFlashMode(String flasoMode) {
        boolean ret = false;
        if (parameters != null && camera != null) {
            try {
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(flasoMode) || Camera.Parameters.FLASH_MODE_OFF.equals(flasoMode)) {
                    parameters.setFlashMode(flasoMode);

                    camera.setParameters(parameters);
                }
                ret = true;
            } catch (Exception e) {
                Log.e(TAG, "setFlashMode", e);
            }
        }

        return ret;
    }


    /**
     * Holds the camera id, facing and orientation; setupPreview reads only cameraId.
     */
    public static class CameraOptions {
        int cameraId;
        int facing;
        int orientation;
    }

    public Camera getCamera() {
        return camera;
    }


    /**
     * This getter and the zoom and exposure getters below return 0 when no parameters can be
     * loaded.
     */
    public int getMaxZoom() {
        int maxZoom = 0;

        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            maxZoom = parameters.getMaxZoom();

        }


        return maxZoom;
    }


    public int getZoom() {
        int currentZoom = 0;

        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            currentZoom = parameters.getZoom();

        }


        return currentZoom;
    }


    /**
     * The value is not range-checked here; if setParameters throws, for example for a zoom outside
     * 0 to getMaxZoom, the exception is caught and false is returned.
     */
    public boolean setZoom(int value) {
        boolean ret = false;
        try {

            if (isZoomSupported()) {
                if (this.parameters != null) {
                    this.parameters.setZoom(value);
                    this.camera.setParameters(this.parameters);
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }


    public boolean isZoomSupported() {

        boolean ret = false;
        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            ret = parameters.isZoomSupported();
        }
        return ret;

    }

    /**
     * Receives, on the runner thread, whether the exposure setParameters call succeeded.
     */
    public static interface ExposureCallback{
        void onResult(boolean result);
    }


    /**
     * Applies the value later on the runner thread. The callback fires only if running is still
     * true when the task runs, so a release in between means it is never called.
     */
    public void setExposureCompensation(final int value, final CameraWrapper.ExposureCallback callback) {
        Log.d(TAG, "setExposureCompensation value=" + value);
        if (getParameters() != null) {
            Task task = new Task() {
                @Override
                public void execute() {
                    if(running) {
                        boolean isSuccess = false;
                        try {
                           parameters.setExposureCompensation(value);
                            camera.setParameters(parameters);
                            isSuccess = true;
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                            isSuccess = false;
                        }
                        if(callback != null){
                            callback.onResult(isSuccess);
                        }
                    }
                }
            };
            enqueueTask(exposureTaskKey, task);
        }
    }


    /**
     * False when no parameters exist, when the flash mode list is null, or when the only mode
     * listed is off.
     */
    public boolean isFlashSupported(){
        boolean ret = true;
        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            List<String> modes = parameters.getSupportedFlashModes();
            Log.i(TAG, "isSupportFlash list:"+modes);
            if(modes == null || (modes.size() == 1 && Camera.Parameters.FLASH_MODE_OFF.equals(modes.get(0)))){
                ret = false;
            }
        }else{
            ret = false;
        }
        return ret;
    }

    public int getMaxExposureCompensation(){
        int maxExposure = 0;
        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            maxExposure = parameters.getMaxExposureCompensation();
        }
        return maxExposure;
    }

    public int getMinExposureCompensation(){
        int minExposure = 0;
        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            minExposure = parameters.getMinExposureCompensation();
        }
        return minExposure;
    }

    public int getExposureCompensation(){
        int minExposure = 0;
        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            minExposure = parameters.getExposureCompensation();
        }
        return minExposure;
    }

    /**
     * get preview size, or null when no parameters are available
     */
    public Camera.Size getPreviewSize(){
        Camera.Size size = null;
        // Reads the cached parameters, so it returns the size chosen by setupPreview.
        Camera.Parameters parameters = getParameters();
        if (parameters != null) {
            size = parameters.getPreviewSize();
        }
        return size;
    }

    /** Runs queued camera tasks, at most one per key, on a background thread. */
    public class TaskRunner extends Thread {

        /**
         * A concurrent map lets run iterate while enqueue adds entries from other threads.
         */
        private Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();

        public void enqueue(String key, Task task) {
            synchronized (lock) {
                tasks.put(key, task);
                // Starts the thread only when no runner loop is active; enqueueTask has already
                // replaced a runner whose loop has ended.
                if (!running) {
                    this.start();
                }
            }
        }

        @Override
        public void run() {
            boolean empty = false;
            synchronized (lock) {
                // Set under the lock before the first emptiness check, so concurrent enqueue calls
                // see this runner as active.
                running = true;
                empty = tasks.isEmpty();
            }
            while (!empty && running) {
                // Takes whichever entry the iterator yields first; ConcurrentHashMap has no
                // insertion order, so focus and exposure tasks may run in either order.
                Iterator<Map.Entry<String, CameraWrapper.Task>> entities = tasks.entrySet().iterator();
                if (entities.hasNext()) {
                    Map.Entry<String, CameraWrapper.Task> entity = entities.next();
                    CameraWrapper.Task current = entity.getValue();
                    try {
                        current.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Removes the entry just run; a task put under the same key during execute is
                    // kept for the next pass.
                    synchronized (lock) {
                        if (tasks.get(entity.getKey()) == current) {
                            tasks.remove(entity.getKey());
                        }
                    }
                }
                synchronized (lock) {
                    empty = tasks.isEmpty();
                }
            }
            // Clearing the flag under the lock lets the next enqueueTask see that this thread has
            // finished and create a new one.
            synchronized (lock) {
                running = false;
            }
        }
    }

    /**
     * One camera action run on the TaskRunner thread; run logs any exception it throws and moves
     * on.
     */
    interface Task {
        void execute();
    }

}
