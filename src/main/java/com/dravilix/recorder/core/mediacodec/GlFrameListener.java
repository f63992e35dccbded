/*
 * Callbacks from a GL preview that give its EGL context, texture and texture matrix.
 */
package com.dravilix.recorder.core.mediacodec;

import android.opengl.EGLContext;

public interface GlFrameListener {
	void onEglContextReady(EGLContext context, int textureId);

	void onTexMatrixUpdated(int textureId, final float[] texMatrix);
}
