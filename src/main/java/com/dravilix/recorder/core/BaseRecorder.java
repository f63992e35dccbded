/*
 * Owns one camera wrapper and one background thread, created in the constructor. startPart,
 * stopRecording and release queue their work on that thread, where the subclass's startEncode,
 * stopEncode and onRelease run, while every listener is called through a handler on the main
 * looper. startPreview runs on the caller's thread: it sets up and starts the camera, fills params
 * with the preview size and display rotation, calls onPrepare, and only then posts the preview and
 * prepared events. The recording flag is set and cleared only inside tasks on the record thread,
 * so a stop queued behind a start sees that start's result.
 */
package com.dravilix.recorder.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.recorder.core.config.MediaRecorderConfig;

/**
 * Common part of the recorders: owns the camera, runs start and stop of each part on its own
 * thread and reports to the listeners on the main thread. Subclasses do the encoding of a part.
 */
public abstract class BaseRecorder {

    private static final String TAG = "BaseRecorder";
    /**
     * Name of the single background thread on which every part start, part stop and the final
     * release run, one after another in the order they were queued.
     */
    private static final String THREAD_NAME = "recorder_thread";

    /**
     * Both events are posted to the main thread: started after the camera preview runs and params
     * are filled, stopped after the camera has been released.
     */
    public interface PreviewListener {
        void onPreviewStarted();

        void onPreviewStopped();
    }

    /**
     * Called in the same main-thread task as onPreviewStarted, right after it, each time
     * startPreview succeeds.
     */
    public interface RecorderPreparedListener {
        void onRecorderPrepared();
    }

    /**
     * onRecordStarted follows a startEncode that returned 0; onRecordStopped follows every
     * stopEncode that ran, whatever it returned.
     */
    public interface RecordStateListener {
        void onRecordStarted();

        void onRecordStopped();
    }

    /**
     * Codes raised here are 6 when the preview cannot be set up, 5 when it cannot start, and 3
     * when startEncode fails; the message is built as "error code/sub".
     */
    public interface RecordErrorListener {
        void onRecordError(int errorCode, String errorMessage);
    }

    /**
     * Only raised when a subclass calls notifyEncodeFinished, with the path it passes.
     */
    public interface PartFinishListener {
        void onPartFinished(String partPath);
    }

    /**
     * Parameters of the current recording, taken from the config and the camera preview size.
     */
    public static class RecordParams {
        /**
         * Must be set through setConfig before any output, rate or audio getter is called, since
         * each of them reads straight from it.
         */
        private MediaRecorderConfig config;
        /**
         * Camera preview size, written by startPreview; stays 0 until a preview has started and
         * keeps its old value if the camera gives no size.
         */
        private int videoWidth = 0;
        private int videoHeight = 0;
        /**
         * Display rotation for the camera in use, taken at each startPreview, so a camera switch
         * updates it.
         */
        private int orientation = 0;

        public int getVideoWidth() {
            return videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        /**
         * The output size comes from the config and can differ from the camera preview size above.
         */
        public int getOutputWidth() {
            return config.getVideoOutputWidth();
        }

        public int getOutputHeight() {
            return config.getVideoOutputHeight();
        }

        public int getFrameRate() {
            return config.getVideoFrameRate();
        }

        public int getVideoBitRate() {
            return config.getVideoBitRate();
        }

        public int getAudioSampleRate() {
            return config.getAudioSampleRate();
        }

        public int getAudioBitRate() {
            return config.getAudioBitRate();
        }

        public int getAudioChannelConfig() {
            return config.getAudioChannelConfig();
        }

        public int getAudioChannels() {
            return config.getAudioChannelCount();
        }

        public int getOrientation() {
            return orientation;
        }
    }

    protected final Context context;
    protected final RecordParams params = new RecordParams();
    private final CameraWrapper cameraWrapper = new CameraWrapper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Started in the constructor and quit as the last queued task of release.
     */
    private HandlerThread recordThread;
    private Handler recordHandler;
    private View previewView;
    /**
     * Starts on the back camera; startPreview passes this value both as the camera id and as its
     * facing.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Set true only after startEncode returns 0 and cleared after stopEncode, both on the record
     * thread.
     */
    private volatile boolean recording = false;

    private PreviewListener previewListener;
    private RecorderPreparedListener preparedListener;
    private RecordStateListener recordStateListener;
    private RecordErrorListener errorListener;
    private PartFinishListener partFinishListener;

    public BaseRecorder(Context context) {
        this.context = context;
        recordThread = new HandlerThread(THREAD_NAME);
        // The thread must be started first: getLooper waits until its looper exists, and the
        // handler below needs it.
        recordThread.start();
        recordHandler = new Handler(recordThread.getLooper());
    }

    public void setConfig(MediaRecorderConfig config) {
        params.config = config;
    }

    public void setPreviewListener(PreviewListener listener) {
        this.previewListener = listener;
    }

    public void setRecorderPreparedListener(RecorderPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        this.recordStateListener = listener;
    }

    public void setRecordErrorListener(RecordErrorListener listener) {
        this.errorListener = listener;
    }

    public void setPartFinishListener(PartFinishListener listener) {
        this.partFinishListener = listener;
    }

    public CameraWrapper getCameraWrapper() {
        return cameraWrapper;
    }

    public void attachView(View view) {
        this.previewView = view;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * True only for the front camera, for subclasses that mirror what they record.
     */
    protected boolean isMirrored() {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void startPreview() {
        CameraWrapper.CameraOptions options = new CameraWrapper.CameraOptions();
        options.cameraId = cameraId;
        options.facing = cameraId;
        if (!cameraWrapper.setupPreview(previewView, options)) {
            Log.e(TAG, "setupPreview failed");
            // On failure no preview or prepared event is posted; only the error listener hears of
            // it.
            notifyError(6, 0);
            return;
        }
        // Frame rate and focus are set after setup and before the preview starts.
        cameraWrapper.applyFpsRange();
        cameraWrapper.applyFocusMode(context);
        if (!cameraWrapper.startPreview()) {
            notifyError(5, 0);
            return;
        }
        Camera.Size size = cameraWrapper.getPreviewSize();
        if (size != null) {
            params.videoWidth = size.width;
            params.videoHeight = size.height;
        }
        // Reads the rotation for the current cameraId, so after switchCamera it belongs to the new
        // camera.
        params.orientation = CameraWrapper.getDisplayRotation(cameraId);
        // Runs on the caller's thread before the listeners are posted, so the subclass already
        // sees the preview size and rotation in params.
        onPrepare(previewView, cameraWrapper);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (previewListener != null) {
                    previewListener.onPreviewStarted();
                }
                if (preparedListener != null) {
                    preparedListener.onRecorderPrepared();
                }
            }
        });
    }

    public void stopPreview() {
        // Queued behind a part still waiting to start, which it then stops; no part: nothing to stop.
        stopRecording();
        // The camera is released right away on the caller's thread; the stop above is only queued
        // on the record thread.
        cameraWrapper.releaseCamera();
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (previewListener != null) {
                    previewListener.onPreviewStopped();
                }
            }
        });
    }

    public void switchCamera() {
        // Toggles between the back and front ids, then restarts the preview fully on the new
        // camera.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        stopPreview();
        startPreview();
    }

    /**
     * Starts recording one part into the given file.
     */
    public void startPart(final String partPath) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Runs on the record thread; 0 means the part started, and any other value goes
                // out as the sub-code of error 3 with recording left as it was.
                int ret = startEncode(partPath);
                Log.d(TAG, "startPart path=" + partPath + " ret=" + ret);
                if (ret == 0) {
                    recording = true;
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (recordStateListener != null) {
                                recordStateListener.onRecordStarted();
                            }
                        }
                    });
                } else {
                    notifyError(3, ret);
                }
            }
        });
    }

    public void stopRecording() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // No part was started (the screen is left before its preview ran): nothing to stop.
                if (!recording) {
                    return;
                }
                // The result is only logged; the stopped event is posted whatever it is.
                int ret = stopEncode();
                Log.d(TAG, "stopRecording ret=" + ret);
                recording = false;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (recordStateListener != null) {
                            recordStateListener.onRecordStopped();
                        }
                    }
                });
            }
        });
    }

    /**
     * cancelEncode comes first so a subclass can drop a part still being encoded before its file
     * is deleted; by default it does nothing.
     */
    public void deletePartFile(String partPath) {
        cancelEncode(partPath);
        FileUtils.deleteFile(partPath);
    }

    /**
     * The camera is freed at once, but onRelease and the thread's quit wait behind any part start
     * or stop already queued, so a subclass cleans up after its last stop.
     */
    public void release() {
        cameraWrapper.release();
        runAsync(new Runnable() {
            @Override
            public void run() {
                onRelease();
                recordThread.quit();
            }
        });
    }

    /**
     * Protected so subclasses can queue their own work in the same order as the part start and
     * stop tasks.
     */
    protected void runAsync(Runnable runnable) {
        recordHandler.post(runnable);
    }

    private void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * For subclasses to report a finished part file; the listener gets the path on the main
     * thread.
     */
    protected void notifyEncodeFinished(final String partPath) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (partFinishListener != null) {
                    partFinishListener.onPartFinished(partPath);
                }
            }
        });
    }

    /**
     * The error is logged at once on the calling thread, and the listener gets it later on the
     * main thread.
     */
    protected void notifyError(final int errorCode, final int subCode) {
        Log.e(TAG, "notifyError code=" + errorCode + " sub=" + subCode);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onRecordError(errorCode, "error " + errorCode + "/" + subCode);
                }
            }
        });
    }

    protected abstract void onPrepare(View previewView, CameraWrapper cameraWrapper);

    /**
     * Runs on the record thread; must return 0 on success, since any other value is reported as an
     * error.
     */
    protected abstract int startEncode(String partPath);

    protected abstract int stopEncode();

    /**
     * Runs on the record thread as the last task before it quits.
     */
    protected abstract void onRelease();

    /**
     * Drops the part that is still being encoded into the given file; nothing to do by default.
     */
    public void cancelEncode(String partPath) {
    }
}
