/*
 * Host stand-in (stubs/host): the device's cameras, which Robolectric's device lacks (it has none until a test
 * adds one with ShadowCamera.addCameraInfo, and a previewing camera delivers no frames). A shadow of
 * android.hardware.Camera on Robolectric's ShadowCamera, registered for the test runs (robolectric.properties).
 * The device has a back camera (id 0, sensor at 90 degrees) and a front one (id 1, at 270), as a phone has; a test
 * that adds cameras of its own has those instead. An opened camera's current preview frame-rate range is one of
 * its supported ranges. While a camera previews it delivers frames as a phone's camera does, at the top of its
 * preview frame-rate range as the clock moves, on the looper of the thread that opened it (else the main one):
 * each frame has the size of the preview size and format (no picture content) and goes to the preview callback;
 * a callback set with setPreviewCallbackWithBuffer gets frames only in buffers the app queued with
 * addCallbackBuffer (each used once, too small ones dropped, none left: the frame is dropped), a one-shot callback
 * gets one frame. Setting a callback other than the buffered one, or none, clears the queued buffers.
 */
package host;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;
import java.util.List;

@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    @RealObject
    private Camera camera;
    private Handler handler;
    private Camera.PreviewCallback callback;
    private boolean withBuffer;
    private boolean oneShot;
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<byte[]>();
    private final Runnable frame = this::frame;

    @Implementation
    protected static int getNumberOfCameras() {
        device();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        device();
        ShadowCamera.getCameraInfo(cameraId, info);
    }

    /** The first back-facing camera, or null where there is none. */
    @Implementation
    protected static Camera open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return open(id);
            }
        }
        return null;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        device();
        Camera camera = ShadowCamera.open(cameraId);
        HostCamera host = Shadow.extract(camera);
        host.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        Camera.Parameters parameters = camera.getParameters();
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        int[] range = new int[2];
        parameters.getPreviewFpsRange(range);
        boolean supported = false;
        for (int[] each : ranges) {
            supported |= each[0] == range[0] && each[1] == range[1];
        }
        if (!supported) {
            range = ranges.get(ranges.size() - 1);
            parameters.setPreviewFpsRange(range[0], range[1]);
        }
        return camera;
    }

    /** The device's cameras, unless a test added its own. */
    private static void device() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            add(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
            add(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        }
    }

    private static void add(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Implementation
    @Override
    protected synchronized void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        use(cb, false, false);
    }

    @Implementation
    @Override
    protected synchronized void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        use(cb, false, true);
    }

    @Implementation
    @Override
    protected synchronized void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        super.setPreviewCallbackWithBuffer(cb);
        use(cb, cb != null, false);
    }

    private void use(Camera.PreviewCallback cb, boolean buffered, boolean once) {
        callback = cb;
        withBuffer = buffered;
        oneShot = once;
        if (!buffered) {
            buffers.clear();
        }
    }

    @Implementation
    @Override
    protected synchronized void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        buffers.add(buffer);
    }

    @Implementation
    @Override
    protected void startPreview() {
        boolean was = isPreviewing();
        super.startPreview();
        if (!was) {
            handler.postDelayed(frame, interval());
        }
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        handler.removeCallbacks(frame);
    }

    @Implementation
    @Override
    protected void release() {
        stopPreview();
        super.release();
    }

    private void frame() {
        if (!isPreviewing() || isReleased()) {
            return;
        }
        handler.postDelayed(frame, interval());
        Camera.PreviewCallback target;
        byte[] data = null;
        synchronized (this) {
            target = callback;
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int length = size.width * size.height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
            if (target != null && withBuffer) {
                // On Android, a queued buffer that is too small is removed and the callback gets
                // null data. Here such a buffer is skipped, the next one is tried, and the
                // callback gets nothing when no buffer fits.
                while (data == null && !buffers.isEmpty()) {
                    byte[] buffer = buffers.poll();
                    data = buffer.length >= length ? buffer : null;
                }
            } else if (target != null) {
                data = new byte[length];
                if (oneShot) {
                    callback = null;
                }
            }
        }
        if (data != null) {
            // A queued buffer is handed back with the bytes it already held, and a new frame holds
            // only zeros; a real camera writes the picture into it.
            target.onPreviewFrame(data, camera);
        }
    }

    /** One frame's time at the top of the preview frame-rate range (frames per 1000 s). */
    private long interval() {
        int[] range = new int[2];
        camera.getParameters().getPreviewFpsRange(range);
        return Math.max(1, 1000L * 1000 / range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
    }
}
