package com.dravilix.recorder.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.dravilix.base.widget.OesTextureRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external (OES) texture, with its transform matrix, over the whole current surface.
 */
public class TextureDrawer {

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private int program;
    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer texBuffer = toBuffer(TEX_COORDS);
    private int width;
    private int height;

    /**
     * Needs a current GL context.
     */
    public TextureDrawer() {
        program = OesTextureRenderer.createProgram(OesTextureRenderer.VERTEX_SHADER, OesTextureRenderer.FRAGMENT_SHADER);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(int textureId, float[] texMatrix) {
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * @param deleteProgram false when the context is already gone, so no GL call is made
     */
    public void release(boolean deleteProgram) {
        if (deleteProgram && program > 0) {
            GLES20.glDeleteProgram(program);
        }
        program = -1;
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
