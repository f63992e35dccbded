// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): turns the frames a
// SurfaceTexture streams into its external texture into an ordinary picture, with the SurfaceTexture's
// transform matrix.
package com.jalravex.ads.vrlib.filters.vr;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalravex.ads.vrlib.filters.base.AbsFilter;

import java.nio.FloatBuffer;

public class OESFilter extends AbsFilter {
    private static final String VERTEX =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uSTMatrix * aTexCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";

    private final GLOESTexture glOESTexture = new GLOESTexture();
    private final float[] stMatrix = new float[16];
    private final FloatBuffer positions = floatBuffer(QUAD_POSITIONS);
    private final FloatBuffer texCoords = floatBuffer(QUAD_TEX_COORDS);
    private int program;

    public OESFilter(Context context) {
        Matrix.setIdentityM(stMatrix, 0);
    }

    public GLOESTexture getGlOESTexture() {
        return glOESTexture;
    }

    /** Filled by SurfaceTexture.getTransformMatrix for the frame last latched. */
    public float[] getSTMatrix() {
        return stMatrix;
    }

    @Override
    public void init() {
        glOESTexture.load();
        program = buildProgram(VERTEX, FRAGMENT);
    }

    @Override
    public void onDrawFrame(int textureId) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, glOESTexture.getTextureId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(program);
        glOESTexture.delete();
    }
}
