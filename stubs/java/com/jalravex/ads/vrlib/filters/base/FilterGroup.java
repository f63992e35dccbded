// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): runs its filters in
// order, each one drawing into an offscreen texture that is the next one's input; the last one draws into
// the framebuffer that was bound when the group was drawn.
package com.jalravex.ads.vrlib.filters.base;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup extends AbsFilter {
    private final List<AbsFilter> filters = new ArrayList<AbsFilter>();
    private int[] frameBuffers;
    private int[] frameTextures;

    public void addFilter(AbsFilter filter) {
        filters.add(filter);
    }

    @Override
    public void init() {
        for (AbsFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onFilterChanged(int width, int height) {
        super.onFilterChanged(width, height);
        deleteFrameBuffers();
        int count = Math.max(0, filters.size() - 1);
        frameBuffers = new int[count];
        frameTextures = new int[count];
        if (count > 0) {
            GLES20.glGenFramebuffers(count, frameBuffers, 0);
            GLES20.glGenTextures(count, frameTextures, 0);
        }
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        for (AbsFilter filter : filters) {
            filter.onFilterChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(int textureId) {
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? bound[0] : frameBuffers[i]);
            if (!last) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            filters.get(i).onDrawFrame(input);
            if (!last) {
                input = frameTextures[i];
            }
        }
    }

    @Override
    public void destroy() {
        for (AbsFilter filter : filters) {
            filter.destroy();
        }
        deleteFrameBuffers();
    }

    private void deleteFrameBuffers() {
        if (frameBuffers != null && frameBuffers.length > 0) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
        }
        frameBuffers = null;
        frameTextures = null;
    }
}
