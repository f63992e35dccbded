// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): draws its input
// picture (an equirectangular panorama) on the inside of a sphere seen from its centre, turned by the
// device's rotation (motion mode) or by the finger (touch mode), once or side by side for both eyes
// (dual screen).
package com.jalravex.ads.vrlib.filters.vr;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalravex.ads.vrlib.StatusHelper;
import com.jalravex.ads.vrlib.constant.PanoMode;
import com.jalravex.ads.vrlib.filters.base.AbsFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Pano360Filter extends AbsFilter {
    private static final int RINGS = 40;
    private static final int SECTORS = 60;
    private static final float FOV_Y = 75f;
    private static final String VERTEX =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "uniform mat4 uMVPMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";

    private final StatusHelper statusHelper;
    private final FloatBuffer positions;
    private final FloatBuffer texCoords;
    private final ShortBuffer indices;
    private final int indexCount;
    private final float[] sensorMatrix = new float[16];
    private final float[] projection = new float[16];
    private final float[] view = new float[16];
    private final float[] model = new float[16];
    private final float[] temp = new float[16];
    private final float[] mvp = new float[16];
    private volatile float touchYaw;
    private volatile float touchPitch;
    private int program;

    public Pano360Filter(StatusHelper statusHelper) {
        this.statusHelper = statusHelper;
        Matrix.setIdentityM(sensorMatrix, 0);
        float[] pos = new float[(RINGS + 1) * (SECTORS + 1) * 3];
        float[] tex = new float[(RINGS + 1) * (SECTORS + 1) * 2];
        int p = 0;
        int t = 0;
        for (int r = 0; r <= RINGS; r++) {
            double theta = Math.PI * r / RINGS;
            for (int s = 0; s <= SECTORS; s++) {
                double phi = 2 * Math.PI * s / SECTORS;
                // The middle of the picture (u = 0.5) lies straight ahead (-z), left to right.
                pos[p++] = (float) (-Math.sin(theta) * Math.sin(phi));
                pos[p++] = (float) Math.cos(theta);
                pos[p++] = (float) (Math.sin(theta) * Math.cos(phi));
                tex[t++] = (float) s / SECTORS;
                tex[t++] = 1f - (float) r / RINGS;
            }
        }
        short[] idx = new short[RINGS * SECTORS * 6];
        int i = 0;
        for (int r = 0; r < RINGS; r++) {
            for (int s = 0; s < SECTORS; s++) {
                short a = (short) (r * (SECTORS + 1) + s);
                short b = (short) (a + SECTORS + 1);
                idx[i++] = a;
                idx[i++] = b;
                idx[i++] = (short) (a + 1);
                idx[i++] = b;
                idx[i++] = (short) (b + 1);
                idx[i++] = (short) (a + 1);
            }
        }
        positions = floatBuffer(pos);
        texCoords = floatBuffer(tex);
        indexCount = idx.length;
        indices = ByteBuffer.allocateDirect(idx.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indices.put(idx).position(0);
    }

    /** Device rotation (a rotation-vector sensor's matrix), used in motion mode. */
    public void setSensorMatrix(float[] matrix) {
        synchronized (sensorMatrix) {
            System.arraycopy(matrix, 0, sensorMatrix, 0, 16);
        }
    }

    /** Turns the view by the finger's movement, in degrees; the pitch stays within +-90. */
    public void rotateBy(float yawDegrees, float pitchDegrees) {
        touchYaw += yawDegrees;
        touchPitch = Math.max(-90f, Math.min(90f, touchPitch + pitchDegrees));
    }

    /** Back to the starting direction. */
    public void resetRotation() {
        touchYaw = 0f;
        touchPitch = 0f;
    }

    @Override
    public void init() {
        program = buildProgram(VERTEX, FRAGMENT);
    }

    @Override
    public void onDrawFrame(int textureId) {
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);

        updateModel();
        if (statusHelper.getDisplayMode() == PanoMode.DUAL_SCREEN) {
            int half = surfaceWidth / 2;
            drawEye(0, half);
            drawEye(half, surfaceWidth - half);
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        } else {
            drawEye(0, surfaceWidth);
        }
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private void updateModel() {
        Matrix.setIdentityM(model, 0);
        if (statusHelper.getInteractiveMode() == PanoMode.MOTION) {
            synchronized (sensorMatrix) {
                System.arraycopy(sensorMatrix, 0, model, 0, 16);
            }
        }
        Matrix.rotateM(model, 0, touchPitch, 1f, 0f, 0f);
        Matrix.rotateM(model, 0, touchYaw, 0f, 1f, 0f);
    }

    private void drawEye(int left, int width) {
        GLES20.glViewport(left, 0, width, surfaceHeight);
        float aspect = surfaceHeight == 0 ? 1f : (float) width / surfaceHeight;
        Matrix.perspectiveM(projection, 0, FOV_Y, aspect, 0.1f, 10f);
        Matrix.setLookAtM(view, 0, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0f);
        Matrix.multiplyMM(temp, 0, view, 0, model, 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, temp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(program);
    }
}
