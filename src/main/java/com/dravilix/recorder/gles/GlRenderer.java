package com.dravilix.recorder.gles;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * EGL window surface over a Surface (the encoder's input), bound to an EglCore.
 */
@TargetApi(18)
public class GlRenderer {

    private EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;
    private final boolean releaseSurface;

    /**
     * @param releaseSurface whether release also releases the Surface
     */
    public GlRenderer(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /**
     * Builds the EGL surface again on another EglCore, after releaseEglSurface.
     */
    public void recreate(EglCore newEglCore) {
        if (surface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        eglCore = newEglCore;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public int getWidth() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    public void release() {
        releaseEglSurface();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
