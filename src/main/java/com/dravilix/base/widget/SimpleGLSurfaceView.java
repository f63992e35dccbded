/*
 * GLSurfaceView that, on the GL thread, creates a texture through OesTextureRenderer and a
 * SurfaceTexture built on that texture. It redraws only when the SurfaceTexture reports a new
 * frame, and reports surface creation, size changes, destruction and each drawn frame to
 * registered listeners. SurfaceRenderer creates the texture and SurfaceTexture in onSurfaceCreated
 * and, in onDrawFrame, latches and draws the latest frame. surfaceDestroyed queues their release.
 * After construction, the listener list is changed and iterated only in queued events or renderer
 * callbacks, all of which run on the GL thread.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.dravilix.base.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// 用来处理GLThread的生命周期
public class SimpleGLSurfaceView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener {

    private final static String TAG = SimpleGLSurfaceView.class.getSimpleName();

    /**
     * Null until the renderer's onSurfaceCreated has run, so getSurfaceTexture may return null
     * before then.
     */
    private SurfaceTexture surfaceTexture;
    private OesTextureRenderer surfaceDrawer;
    private SurfaceRenderer renderer;
    private List<FrameListener> frameListeners;

    public interface FrameListener{

        void onSurfaceCreated(SurfaceTexture surfaceTexture);

        void onSurfaceChanged(SurfaceTexture surfaceTexture, int width, int height);

        void onSurfaceDestroyed(SurfaceTexture surfaceTexture);

        void onFrameDrawn(SurfaceTexture surfaceTexture);
    }


    public SimpleGLSurfaceView(Context context) {
        this(context, null);
    }

    public SimpleGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        renderer = new SurfaceRenderer(this);
        frameListeners = new ArrayList<>();
        // Must come before setRenderer, because GLSurfaceView chooses the ES 2 context when the
        // renderer is set.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // Allowed only after setRenderer; from then on, frames are drawn only when requestRender
        // is called, here from onFrameAvailable.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public OesTextureRenderer getSurfaceDrawer(){
        return surfaceDrawer;
    }

    public void addFrameListener(final FrameListener listener){
        // Queued to the GL thread so the list is never changed while a renderer callback is
        // iterating over it.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                frameListeners.add(listener);
            }
        });
    }

    public void removeFrameListener(final FrameListener listener){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                frameListeners.remove(listener);
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleanup runs on the GL thread, where the GL resources were created; listeners are told
        // first, so they stop using the texture before it is released.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "surfaceDestroyed " + Thread.currentThread().toString());

                for (FrameListener listener : frameListeners) {
                    listener.onSurfaceDestroyed(surfaceTexture);
                }

                if (surfaceTexture != null) {
                    // The listener is detached before release so the released texture can no
                    // longer request renders.
                    surfaceTexture.setOnFrameAvailableListener(null);
                    surfaceTexture.release();
                }

                if (surfaceDrawer != null) {
                    surfaceDrawer.release();
                }
            }
        });
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // With the WHEN_DIRTY render mode, each new frame causes one render request, and the frame
        // is then drawn in onDrawFrame.
        requestRender();
    }

    private static class SurfaceRenderer implements GLSurfaceView.Renderer {

        /**
         * The GL thread holds the renderer, so a weak reference keeps it from keeping the view
         * alive; each callback does nothing once the view is gone.
         */
        private WeakReference<SimpleGLSurfaceView> viewRef;

        public SurfaceRenderer(SimpleGLSurfaceView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
            Log.d(TAG, "onSurfaceCreated " + Thread.currentThread().toString());
            SimpleGLSurfaceView view = viewRef.get();
            if (view != null) {
                // The drawer is created first because the SurfaceTexture is built on its texture
                // id, and this must run on the GL thread, where the context is current.
                view.surfaceDrawer = new OesTextureRenderer();
                view.surfaceTexture = new SurfaceTexture(view.surfaceDrawer.getTextureId());
                view.surfaceTexture.setOnFrameAvailableListener(view);


                for (FrameListener listener : view.frameListeners) {
                    listener.onSurfaceCreated(view.surfaceTexture);
                }
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.d(TAG, "onSurfaceChanged ");
            // The viewport is reset to the new surface size before listeners are told about it.
            gl.glViewport(0, 0, width, height);
            SimpleGLSurfaceView view = viewRef.get();
            if (view != null) {
                for (FrameListener listener : view.frameListeners) {
                    listener.onSurfaceChanged(view.surfaceTexture, width, height);
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            SimpleGLSurfaceView view = viewRef.get();
            if (view != null) {
                // updateTexImage latches the newest frame into the texture; it must come before
                // updateTransform so the transform matches the frame being drawn.
                view.surfaceTexture.updateTexImage();
                view.surfaceDrawer.updateTransform(view.surfaceTexture);
                view.surfaceDrawer.draw();

                for (FrameListener listener : view.frameListeners) {
                    listener.onFrameDrawn(view.surfaceTexture);
                }
            }
        }
    }
}
