package com.dravilix.recorder.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.dravilix.base.utils.Log;
import com.dravilix.recorder.core.mediacodec.GlFrameListener;
import com.dravilix.recorder.gles.TextureDrawer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view for the camera preview: the camera draws into an external (OES) texture, the view draws
 * that texture on screen and hands texture and transform to the video encoder (GlFrameListener).
 */
public class CameraGLView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "CameraGLView";

    public interface OnSurfaceListener {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroyed();
    }

    private SurfaceTexture surfaceTexture;
    private int textureId = -1;
    private TextureDrawer drawer;
    private final float[] texMatrix = new float[16];
    private volatile GlFrameListener videoEncoder;
    private OnSurfaceListener surfaceListener;
    private int videoWidth;
    private int videoHeight;
    private int scaleMode;
    private int cameraRotation;
    private int frameRate;

    public CameraGLView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setOnSurfaceListener(OnSurfaceListener listener) {
        this.surfaceListener = listener;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * Rotation of the camera picture in degrees (not the view rotation).
     */
    public void setRotation(int rotation) {
        cameraRotation = rotation;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * The encoder gets the GL context and the texture on the GL thread, then every frame's
     * transform.
     */
    public void setVideoEncoder(final GlFrameListener encoder) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                videoEncoder = encoder;
                if (encoder != null && textureId >= 0) {
                    encoder.onEglContextReady(EGL14.eglGetCurrentContext(), textureId);
                }
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        drawer = new TextureDrawer();
        Log.i(TAG, "onSurfaceCreated textureId=" + textureId);
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceCreated();
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, final int width, final int height) {
        GLES20.glViewport(0, 0, width, height);
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceChanged(width, height);
                }
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed();
        }
        super.surfaceDestroyed(holder);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawer.draw(textureId, texMatrix);
        GlFrameListener encoder = videoEncoder;
        if (encoder != null) {
            encoder.onTexMatrixUpdated(textureId, texMatrix);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }
}
