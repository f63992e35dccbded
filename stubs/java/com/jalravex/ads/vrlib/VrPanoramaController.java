// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): shows a panorama video
// (or, in image mode, a panorama picture) from the config's file on a GLSurfaceView. The frames go through
// a filter chain (external texture -> sphere -> colour filter); the view turns with the device (motion
// mode, rotation-vector sensor) or the finger (touch mode). Hotspots are not drawn by this stand-in.
package com.jalravex.ads.vrlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;

import com.jalravex.ads.vrlib.filters.base.FilterGroup;
import com.jalravex.ads.vrlib.filters.base.PassThroughFilter;
import com.jalravex.ads.vrlib.filters.vr.OESFilter;
import com.jalravex.ads.vrlib.filters.vr.Pano360Filter;
import com.jalravex.ads.vrlib.ui.Pano360ConfigBundle;
import com.jalravex.ads.vrlib.ui.PlayerToolbar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VrPanoramaController implements GLSurfaceView.Renderer, SensorEventListener {

    public static class Builder {
        private final Context context;
        private Pano360ConfigBundle config;
        private GLSurfaceView glSurfaceView;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setConfig(Pano360ConfigBundle config) {
            this.config = config;
            return this;
        }

        public Builder setGlSurfaceView(GLSurfaceView glSurfaceView) {
            this.glSurfaceView = glSurfaceView;
            return this;
        }

        public VrPanoramaController build() {
            if (config == null || glSurfaceView == null) {
                throw new IllegalStateException("config and GLSurfaceView are required");
            }
            return new VrPanoramaController(context, config, glSurfaceView);
        }
    }

    public class ToolbarHelper {
        private PlayerToolbar toolbar;

        public void bindToolbar(PlayerToolbar toolbar) {
            this.toolbar = toolbar;
        }

        /** Turns the view back to where it started. */
        public void performAction() {
            panoFilter.resetRotation();
            if (toolbar != null) {
                toolbar.show();
            }
        }
    }

    public class FilterHelper {
        public void nextFilter() {
            outputFilter.setFilterType(outputFilter.getFilterType().next());
        }
    }

    private final Pano360ConfigBundle config;
    private final GLSurfaceView glSurfaceView;
    private final StatusHelper statusHelper;
    private final PlaybackController playbackController;
    private final FilterGroup filterGroup = new FilterGroup();
    private final OESFilter oesFilter;
    private final Pano360Filter panoFilter;
    private final PassThroughFilter outputFilter;
    private final TouchHelper touchHelper;
    private final ToolbarHelper toolbarHelper = new ToolbarHelper();
    private final FilterHelper filterHelper = new FilterHelper();
    private final SensorManager sensorManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final float[] rotation = new float[16];
    private final float[] remapped = new float[16];
    private SurfaceTexture surfaceTexture;
    private int imageTexture;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private VrPanoramaController(Context context, Pano360ConfigBundle config, GLSurfaceView glSurfaceView) {
        this.config = config;
        this.glSurfaceView = glSurfaceView;
        statusHelper = new StatusHelper(context);
        playbackController = new PlaybackController(statusHelper, config.getFilePath());
        panoFilter = new Pano360Filter(statusHelper);
        outputFilter = new PassThroughFilter(context);
        if (config.isImageModeEnabled()) {
            oesFilter = null;
        } else {
            oesFilter = new OESFilter(context);
            filterGroup.addFilter(oesFilter);
        }
        filterGroup.addFilter(panoFilter);
        filterGroup.addFilter(outputFilter);
        touchHelper = new TouchHelper(statusHelper, panoFilter);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public void removeHotspots() {
        // This stand-in draws no hotspots, so there is nothing to take away.
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return touchHelper.handleTouchEvent(event);
    }

    public ToolbarHelper getToolbarHelper() {
        return toolbarHelper;
    }

    public StatusHelper getStatusHelper() {
        return statusHelper;
    }

    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    public FilterHelper getFilterHelper() {
        return filterHelper;
    }

    public void onPause() {
        glSurfaceView.onPause();
        playbackController.pause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void onResume() {
        glSurfaceView.onResume();
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void release() {
        playbackController.release();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        filterGroup.init();
        if (oesFilter != null) {
            surfaceTexture = new SurfaceTexture(oesFilter.getGlOESTexture().getTextureId());
            final Surface surface = new Surface(surfaceTexture);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playbackController.openVideo(surface);
                }
            });
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(config.getFilePath());
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            imageTexture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            if (bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        filterGroup.onFilterChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (oesFilter != null) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(oesFilter.getSTMatrix());
            filterGroup.onDrawFrame(0);
        } else {
            filterGroup.onDrawFrame(imageTexture);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remapped);
        panoFilter.setSensorMatrix(remapped);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
