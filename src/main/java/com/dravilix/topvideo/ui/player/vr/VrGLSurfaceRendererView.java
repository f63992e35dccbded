/*
 * Draws decoded video onto a 360-degree panorama with OpenGL ES 2.0. init builds one filter chain:
 * an OES filter samples the external texture that the SurfaceTexture fills, a Pano360Filter maps
 * it onto the scene, and a nested output group ends in a pass-through filter that writes to the
 * surface. The GL callbacks then drive that chain: onSurfaceCreated initializes it,
 * onSurfaceChanged sizes it, onDrawFrame latches the newest frame and draws it, and
 * onHolderDestroyed destroys it. Touch input goes to a TouchHelper that shares the StatusHelper
 * and scene filter with the renderer.
 */
package com.dravilix.topvideo.ui.player.vr;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.jalravex.ads.vrlib.constant.PanoMode;
import com.jalravex.ads.vrlib.StatusHelper;
import com.jalravex.ads.vrlib.TouchHelper;
import com.jalravex.ads.vrlib.filters.base.AbsFilter;
import com.jalravex.ads.vrlib.filters.base.FilterGroup;
import com.jalravex.ads.vrlib.filters.base.PassThroughFilter;
import com.jalravex.ads.vrlib.filters.vr.OESFilter;
import com.jalravex.ads.vrlib.filters.vr.Pano360Filter;
import com.dravilix.base.utils.Log;
import com.dravilix.player.widget.GLSurfaceRendererView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VrGLSurfaceRendererView extends GLSurfaceRendererView {
    private static final String TAG = "VrGLSurfaceRendererView";

    public VrGLSurfaceRendererView(Context context) {
        this(context, null);
    }

    public VrGLSurfaceRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private AbsFilter videoFilter;
    private FilterGroup filterGroup;
    private FilterGroup outputGroup;
    private StatusHelper panoRenderer;
    private TouchHelper touchHandler;
    private Pano360Filter sceneFilter;

    private void init(Context context) {
        setRenderMode(0);

        panoRenderer = new StatusHelper(context);
        panoRenderer.setDisplayMode(PanoMode.SINGLE_SCREEN);
        panoRenderer.setInteractiveMode(PanoMode.MOTION);

        // 1  external texture filter
        // 2  scene filter
        // 3  secondary filter group output to primary filter group

        filterGroup = new FilterGroup();
        outputGroup = new FilterGroup();

        // This must stay an OESFilter: createSurfaceTexture and onDrawFrame both cast it, so any
        // other type would throw there.
        videoFilter = new OESFilter(panoRenderer.getContext());
        filterGroup.addFilter(videoFilter);

        sceneFilter = new Pano360Filter(panoRenderer);
        filterGroup.addFilter(sceneFilter);

        // The output group is added last, so its pass-through filter draws what the earlier stages
        // produced.
        filterGroup.addFilter(outputGroup);
        // add render surface filter
        outputGroup.addFilter(new PassThroughFilter(panoRenderer.getContext()));

        // The helper gets the same StatusHelper and scene filter the renderer draws with, so touch
        // gestures move the visible scene.
        touchHandler = new TouchHelper(panoRenderer, sceneFilter);
    }

    @Override
    protected SurfaceTexture createSurfaceTexture() {
        // SurfaceTexture streams decoded frames into the GL texture name passed here. That name
        // comes from the same filter that samples it in onDrawFrame. The cast holds because init
        // always assigns an OESFilter.
        return new SurfaceTexture(((OESFilter) videoFilter).getGlOESTexture().getTextureId());
    }

    /**
     * @see GLSurfaceView.Renderer#onSurfaceCreated(GL10, EGLConfig)
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        filterGroup.init();
        super.onSurfaceCreated(gl, config);
    }

    /**
     * @see GLSurfaceView.Renderer#onSurfaceChanged(GL10, int, int)
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // The viewport is set to the full new surface before the filters learn the new size.
        GLES20.glViewport(0, 0, width, height);
        filterGroup.onFilterChanged(width, height);
        Log.d(TAG, "onSurfaceChanged width: " + width + " height: " + height);
    }

    /**
     * @see GLSurfaceView.Renderer#onDrawFrame(GL10)
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // Each frame starts from an opaque black, depth-cleared buffer. Clockwise triangles count
        // as front faces and back faces are culled.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glFrontFace(GLES20.GL_CW);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        // updateTexImage latches the newest decoded frame into the OES texture. The transform
        // matrix is read only after that call, because it belongs to the frame just latched, and
        // the filter needs it to map texture coordinates correctly.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(((OESFilter) videoFilter).getSTMatrix());
        filterGroup.onDrawFrame(0);

        // Culling is turned off again so it stays active only while this frame's chain draws.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    @Override
    public void onHolderDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "onSurfaceDestroyed thread: " + Thread.currentThread().getName());
        // The filters' GL resources are released here and are rebuilt only when onSurfaceCreated
        // runs init on the group again.
        filterGroup.destroy();
    }

    @Override
    public boolean handleMotionEvent(MotionEvent event) {
        // The helper's return value reports whether the event was consumed.
        return touchHandler.handleTouchEvent(event);
    }

    @Override
    public void detachSurface() {
        super.detachSurface();
        Log.d(TAG, "release");
    }

}
