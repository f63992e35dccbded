// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): one GL drawing step.
// init() runs on the GL thread with the context current; onDrawFrame draws the input texture into the
// framebuffer bound at the time.
package com.jalravex.ads.vrlib.filters.base;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class AbsFilter {
    /** A full-screen quad as a triangle strip, clockwise, with its texture coordinates. */
    protected static final float[] QUAD_POSITIONS = {-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f};
    protected static final float[] QUAD_TEX_COORDS = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    protected int surfaceWidth;
    protected int surfaceHeight;

    public abstract void init();

    public void onFilterChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public abstract void onDrawFrame(int textureId);

    public abstract void destroy();

    protected static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    protected static int buildProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("link failed: " + log);
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("compile failed: " + log);
        }
        return shader;
    }
}
