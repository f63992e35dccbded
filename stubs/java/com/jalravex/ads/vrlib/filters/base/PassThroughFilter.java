// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): draws its input
// texture over the whole framebuffer, in the colour filter chosen.
package com.jalravex.ads.vrlib.filters.base;

import android.content.Context;
import android.opengl.GLES20;

import com.jalravex.ads.vrlib.filters.advanced.FilterType;

import java.nio.FloatBuffer;

public class PassThroughFilter extends AbsFilter {
    private static final String VERTEX =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform float uGray;\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(sTexture, vTexCoord);\n"
            + "  float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "  gl_FragColor = vec4(mix(c.rgb, vec3(g), uGray), c.a);\n"
            + "}\n";

    private final FloatBuffer positions = floatBuffer(QUAD_POSITIONS);
    private final FloatBuffer texCoords = floatBuffer(QUAD_TEX_COORDS);
    private volatile FilterType filterType = FilterType.ORIGINAL;
    private int program;

    public PassThroughFilter(Context context) {
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    @Override
    public void init() {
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
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uGray"), filterType == FilterType.GRAYSCALE ? 1f : 0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteProgram(program);
    }
}
