/*
 * Keeps its own element list, the selection and the playback position, and uses them both for
 * touch handling and for drawing. Callers supply the position, the surface size and the external
 * video texture; drawFrame then skips elements outside their time span and draws the rest in list
 * order, so later ones cover earlier ones. Textures of removed or changed stickers are queued and
 * deleted at the start of the next frame, and Config and saveState / restoreState carry settings
 * into a scene created for a new GL surface.
 */
package com.dravilix.player.core.edit.widget.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.OesTextureRenderer;
import com.dravilix.player.core.edit.OnMediaEditElementClickListener;
import com.dravilix.player.core.edit.model.MediaEditElement;
import com.dravilix.player.core.edit.model.MediaGLEditElement;
import com.dravilix.player.core.edit.model.MediaStickerElement;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The edit elements over the video: which are shown at the current position, which one is
 * selected, and the touches that select, move and resize them. Elements of the current mode's type
 * (MediaEditElement.TYPE_*) can be touched; the others are only drawn. Sizes and touches are in
 * surface pixels. Drawing runs on the GL thread: a sticker draws its bitmap, a mosaic draws the
 * video under it in coarse blocks.
 */
public class MediaEditScene {
    private static final String TAG = "MediaEditScene";
    /**
     * Touch size of the handles at the corners of the selected element: the edit handle at the top
     * right (stickers), the resize handle at the bottom right.
     */
    private static final int HANDLE_SIZE = 48;
    /**
     * Smallest width or height, in pixels, that resizing leaves an element.
     */
    private static final int MIN_SIZE = 32;
    /**
     * Mosaic cell size in surface pixels; the shader's block counts are the surface size divided
     * by it.
     */
    private static final int MOSAIC_BLOCK = 16;

    private final Context context;
    /**
     * The list belongs to the scene, but the element objects are shared with callers, so moves and
     * resizes here change the callers' elements directly.
     */
    private final ArrayList<MediaGLEditElement> elements = new ArrayList<>();
    private MediaGLEditElement selectedElement;
    private OnMediaEditElementClickListener clickListener;
    private int mode;
    private int position;
    private int surfaceWidth;
    private int surfaceHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * External OES texture id that drawMosaic samples for the video under a mosaic.
     */
    private int textureId;

    /**
     * Element hit by the current gesture's ACTION_DOWN, null when it hit none or hit the edit
     * handle; resizing marks a resize-handle gesture and moved any change of place or size.
     */
    private MediaGLEditElement touchedElement;
    private boolean resizing;
    private boolean moved;
    /**
     * Finger position already applied to the element; only whole pixels are consumed, so fractions
     * carry into the next move.
     */
    private float lastX;
    private float lastY;

    /**
     * Sticker texture ids per element, created lazily on the GL thread in drawSticker.
     */
    private final Map<MediaGLEditElement, Integer> stickerTextures = new HashMap<>();
    /**
     * dropTexture is called from methods such as removeElement, so the actual deletion waits for
     * drawFrame or destroy, which make GL calls.
     */
    private final ArrayList<Integer> staleTextures = new ArrayList<>();
    /**
     * Programs are built on first use, 0 meaning not built yet; the one vertex buffer of 16 floats
     * is reused for every quad.
     */
    private int stickerProgram;
    private int mosaicProgram;
    private FloatBuffer vertexBuffer;

    public MediaEditScene(Context context) {
        this.context = context;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setElements(ArrayList<MediaGLEditElement> elements) {
        this.elements.clear();
        // A null list leaves the scene empty.
        if (elements != null) {
            this.elements.addAll(elements);
        }
        // The selection survives only if the same element object is in the new list.
        if (!this.elements.contains(selectedElement)) {
            selectedElement = null;
        }
    }

    public void addElement(MediaGLEditElement element) {
        // Duplicates are ignored, so an element is drawn and hit-tested once.
        if (!elements.contains(element)) {
            elements.add(element);
        }
    }

    public void removeElement(MediaGLEditElement element) {
        // Removal also queues the sticker texture for deletion and drops the element from the
        // selection.
        elements.remove(element);
        dropTexture(element);
        if (selectedElement == element) {
            selectedElement = null;
        }
    }

    public void selectElement(MediaGLEditElement element) {
        // An element not in the list, or null, clears the selection instead.
        selectedElement = elements.contains(element) ? element : null;
    }

    /**
     * The element's bitmap or size changed: its texture is loaded again on the next frame.
     */
    public void updateElement(MediaGLEditElement element) {
        dropTexture(element);
    }

    public void clearSelection() {
        selectedElement = null;
    }

    public boolean hasSelection() {
        return selectedElement != null;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * All element geometry and touches use this size; 0 in either dimension makes drawFrame draw
     * nothing.
     */
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * Milliseconds; drives isShown for both touch handling and drawing.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnMediaEditElementClickListener(OnMediaEditElementClickListener listener) {
        clickListener = listener;
    }

    /**
     * An element is shown from its startPos up to, not including, its endPos.
     */
    public boolean isShown(MediaEditElement element) {
        // For example a span of 1000 to 3000 is shown at 1000 and 2999 but not at 3000.
        return element.startPos <= position && position < element.endPos;
    }

    /**
     * A tap on a shown element of the mode's type selects it (onElementClick); a tap on another one
     * while one is selected moves the selection to it (onEditingElementChanged); a tap elsewhere ends
     * the editing (onElementEditFinish). The selected element follows the finger; its resize
     * handle scales it, its edit handle asks for a new text (onElementEditClick).
     */
    public boolean handleTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts: its state is reset before any hit test.
                lastX = x;
                lastY = y;
                moved = false;
                resizing = false;
                touchedElement = null;
                // Handles are tested only on the selected element and only while it is shown; they
                // sit on its corners, so they win over the element body and may reach outside it.
                if (selectedElement != null && isShown(selectedElement)) {
                    // Edit handle, top right, stickers only; the gesture ends here with
                    // touchedElement null, so MOVE and UP ignore the rest of it.
                    if (selectedElement instanceof MediaStickerElement && onHandle(selectedElement, x, y, true)) {
                        if (clickListener != null) {
                            clickListener.onElementEditClick(selectedElement);
                        }
                        return true;
                    }
                    // Resize handle, bottom right, on any selected element.
                    if (onHandle(selectedElement, x, y, false)) {
                        touchedElement = selectedElement;
                        resizing = true;
                        if (selectedElement instanceof MediaStickerElement) {
                            ((MediaStickerElement) selectedElement).rotateType = 1;
                        }
                        return true;
                    }
                }
                // Only a shown element of the current mode's type can be hit.
                touchedElement = findElementAt(x, y);
                if (touchedElement == null) {
                    // Tap outside any element: the listener hears that editing finished, but the
                    // selection stays until the listener clears it.
                    if (selectedElement != null) {
                        MediaGLEditElement finished = selectedElement;
                        if (clickListener != null) {
                            clickListener.onElementEditFinish(finished);
                        }
                        return true;
                    }
                    // Nothing selected and nothing hit: the event is not consumed.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the selected element is dragged; a touched unselected element keeps
                // consuming the gesture so UP can report it.
                if (touchedElement == null || touchedElement != selectedElement) {
                    return touchedElement != null;
                }
                // Whole pixels only, and lastX advances by the same amount: moves of 0.6 and then
                // another 0.6 shift the element by 0 and then 1 pixel instead of losing the
                // fraction.
                float dx = (int) (x - lastX);
                float dy = (int) (y - lastY);
                lastX += dx;
                lastY += dy;
                if (resizing) {
                    resize(touchedElement, dx, dy);
                } else {
                    // The centre stays on the surface, though up to half the element may hang over
                    // an edge.
                    touchedElement.centerX = clamp(touchedElement.centerX + (int) dx, 0, surfaceWidth);
                    touchedElement.centerY = clamp(touchedElement.centerY + (int) dy, 0, surfaceHeight);
                }
                // Remembers whether the gesture changed anything, so UP can tell a plain tap from
                // an edit.
                moved = moved || dx != 0 || dy != 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MediaGLEditElement element = touchedElement;
                // Cleared at once so MOVE events without a new DOWN touch nothing.
                touchedElement = null;
                if (element == null) {
                    return false;
                }
                // CANCEL reports nothing and only ends the gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && clickListener != null) {
                    // With no selection a tap reports a click; with one, the listener hears of a
                    // change when another element was tapped or the selected one was moved or
                    // resized, and a plain tap on the selected element reports nothing.
                    if (selectedElement == null) {
                        clickListener.onElementClick(element);
                    } else if (element != selectedElement || moved || resizing) {
                        clickListener.onEditingElementChanged(selectedElement, element);
                    }
                }
                resizing = false;
                return true;
        }
        return false;
    }

    private MediaGLEditElement findElementAt(float x, float y) {
        // the last added is drawn on top, so it is hit first
        for (int i = elements.size() - 1; i >= 0; i--) {
            MediaGLEditElement element = elements.get(i);
            // The hit box is the element's rectangle: centre (360, 640) and size 180x320 catch x
            // from 270 to 450 and y from 480 to 800.
            if (element.type == mode && isShown(element)
                    && Math.abs(x - element.centerX) <= element.width / 2f
                    && Math.abs(y - element.centerY) <= element.height / 2f) {
                return element;
            }
        }
        return null;
    }

    /**
     * A HANDLE_SIZE square centred on the right-hand corner, top or bottom; for centre (360, 640)
     * and size 180x320 the bottom handle at (450, 800) accepts x 426 to 474 and y 776 to 824.
     */
    private boolean onHandle(MediaGLEditElement element, float x, float y, boolean top) {
        float handleX = element.centerX + element.width / 2f;
        float handleY = top ? element.centerY - element.height / 2f : element.centerY + element.height / 2f;
        return Math.abs(x - handleX) <= HANDLE_SIZE / 2f && Math.abs(y - handleY) <= HANDLE_SIZE / 2f;
    }

    /**
     * A sticker keeps the aspect of its bitmap; a mosaic area takes any size.
     */
    private void resize(MediaGLEditElement element, float dx, float dy) {
        // Both sides move with the drag, so the size changes by twice it: width 180 dragged 10 px
        // right becomes 200.
        int width = Math.max(MIN_SIZE, element.width + (int) (dx * 2));
        int height = Math.max(MIN_SIZE, element.height + (int) (dy * 2));
        // A sticker's height follows the new width in the old ratio, so 200x100 widened to 240
        // becomes 240x120; a width of 0 skips this to avoid dividing by zero.
        if (element instanceof MediaStickerElement && element.width > 0) {
            height = Math.max(MIN_SIZE, width * element.height / element.width);
        }
        element.width = width;
        element.height = height;
    }

    /**
     * Here max is a surface size, so while that size is 0 every centre is pinned to 0.
     */
    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * The list is copied but its elements are not, so the state shares element objects with the
     * scene; surface size, texture id and GL objects are not part of it.
     */
    public State saveState() {
        State state = new State();
        state.elements = new ArrayList<>(elements);
        state.selectedElement = selectedElement;
        state.mode = mode;
        state.position = position;
        state.videoWidth = videoWidth;
        state.videoHeight = videoHeight;
        state.clickListener = clickListener;
        return state;
    }

    public void restoreState(State state) {
        mode = state.mode;
        position = state.position;
        videoWidth = state.videoWidth;
        videoHeight = state.videoHeight;
        clickListener = state.clickListener;
        // Elements go in before the selection, because selectElement accepts only an element
        // already in the list.
        setElements(state.elements);
        selectElement(state.selectedElement);
    }

    // ---- GL thread ----

    public void drawFrame(SurfaceTexture surfaceTexture) {
        // Every coordinate divides by the surface size, so nothing is drawn until setSurfaceSize
        // gives one.
        if (surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }
        // Textures dropped by other methods are deleted here, where GL calls are made.
        deleteStaleTextures();
        // Alpha blending lets the transparent parts of sticker bitmaps show the video.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (MediaGLEditElement element : elements) {
            if (!isShown(element)) {
                continue;
            }
            if (element instanceof MediaStickerElement) {
                drawSticker((MediaStickerElement) element);
            } else if (element.type == MediaEditElement.TYPE_MOSAIC) {
                drawMosaic(element);
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * GL calls here need the scene's context current: every sticker texture goes through the stale
     * queue and is deleted, and both programs are deleted and reset to 0 so a later draw would
     * build them again.
     */
    public void destroy() {
        for (Integer texture : stickerTextures.values()) {
            staleTextures.add(texture);
        }
        stickerTextures.clear();
        deleteStaleTextures();
        if (stickerProgram != 0) {
            GLES20.glDeleteProgram(stickerProgram);
            stickerProgram = 0;
        }
        if (mosaicProgram != 0) {
            GLES20.glDeleteProgram(mosaicProgram);
            mosaicProgram = 0;
        }
    }

    private void dropTexture(MediaGLEditElement element) {
        // Elements without a texture, such as mosaics or stickers not drawn yet, leave the queue
        // unchanged.
        Integer texture = stickerTextures.remove(element);
        if (texture != null) {
            staleTextures.add(texture);
        }
    }

    private void deleteStaleTextures() {
        for (Integer texture : staleTextures) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        staleTextures.clear();
    }

    /**
     * Positions arrive in clip space already, so the vertex shader only passes them and the
     * texture coordinate through.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTextureCoord = aTextureCoord;\n"
                    + "}\n";

    private static final String STICKER_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    /**
     * Snaps each coordinate to the centre of its block so every fragment in a block shows one
     * video sample: with uBlocks (45, 80), s 0.013 becomes (floor(0.585) + 0.5) / 45, about 0.011.
     */
    private static final String MOSAIC_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "uniform vec2 uBlocks;\n"
                    + "void main() {\n"
                    + "    vec2 coord = (floor(vTextureCoord * uBlocks) + 0.5) / uBlocks;\n"
                    + "    gl_FragColor = texture2D(sTexture, coord);\n"
                    + "}\n";

    private void drawSticker(MediaStickerElement element) {
        // The bitmap is decoded and uploaded only on the first draw after creation or
        // updateElement; a missing or unreadable file skips the sticker this frame and is tried
        // again on the next.
        Integer texture = stickerTextures.get(element);
        if (texture == null) {
            Bitmap bitmap = BitmapFactory.decodeFile(element.stickerPath);
            if (bitmap == null) {
                Log.w(TAG, "no sticker bitmap at " + element.stickerPath);
                return;
            }
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // The pixels now live in the texture, so the bitmap's memory is released at once.
            bitmap.recycle();
            texture = textures[0];
            stickerTextures.put(element, texture);
        }
        if (stickerProgram == 0) {
            stickerProgram = OesTextureRenderer.createProgram(VERTEX_SHADER, STICKER_SHADER);
        }
        // bitmap rows run top down, so t = 0 is the top of the element
        drawQuad(stickerProgram, GLES20.GL_TEXTURE_2D, texture, element, 0f, 0f, 1f, 1f);
    }

    private void drawMosaic(MediaGLEditElement element) {
        if (mosaicProgram == 0) {
            mosaicProgram = OesTextureRenderer.createProgram(VERTEX_SHADER, MOSAIC_SHADER);
        }
        // The program must be current before glUniform2f sets uBlocks; drawQuad makes it current
        // again before drawing.
        GLES20.glUseProgram(mosaicProgram);
        // At least one block per axis; a 720x1280 surface gives 45x80 blocks.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mosaicProgram, "uBlocks"),
                Math.max(1, surfaceWidth / MOSAIC_BLOCK), Math.max(1, surfaceHeight / MOSAIC_BLOCK));
        // the video texture covers the surface with t = 0 at the bottom
        float left = (element.centerX - element.width / 2f) / surfaceWidth;
        // Centre (360, 640) and size 180x320 on 720x1280 give s 0.375 to 0.625 and t from 0.625 at
        // the top to 0.375 at the bottom.
        float right = (element.centerX + element.width / 2f) / surfaceWidth;
        float top = 1f - (element.centerY - element.height / 2f) / surfaceHeight;
        float bottom = 1f - (element.centerY + element.height / 2f) / surfaceHeight;
        drawQuad(mosaicProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, element, left, top, right, bottom);
    }

    private void drawQuad(int program, int target, int texture, MediaGLEditElement element,
                          float sLeft, float tTop, float sRight, float tBottom) {
        // Surface pixels to clip space with y flipped, since pixels grow downward: centre (360,
        // 640) and size 180x320 on 720x1280 give x and y from -0.25 to 0.25.
        float left = (element.centerX - element.width / 2f) * 2f / surfaceWidth - 1f;
        float right = (element.centerX + element.width / 2f) * 2f / surfaceWidth - 1f;
        float top = 1f - (element.centerY - element.height / 2f) * 2f / surfaceHeight;
        float bottom = 1f - (element.centerY + element.height / 2f) * 2f / surfaceHeight;
        // Interleaved x, y, s, t per vertex, in strip order bottom left, bottom right, top left,
        // top right.
        float[] vertices = {
                left, bottom, sLeft, tBottom,
                right, bottom, sRight, tBottom,
                left, top, sLeft, tTop,
                right, top, sRight, tTop,
        };
        if (vertexBuffer == null) {
            // Allocated once as 16 floats of 4 bytes, direct and in native order as
            // glVertexAttribPointer requires.
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);
        GLES20.glUseProgram(program);
        int positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        int coordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        // Stride 16 bytes is one vertex of 4 floats; position reads floats 0 and 1, then the
        // buffer moves to float 2 for the texture coordinate.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        vertexBuffer.position(2);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled after the draw so no array stays enabled for the next program's draw.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
    }

    /**
     * Settings made before the scene exists, applied when it is created.
     */
    public static class Config {
        public int mode;
        public ArrayList<MediaGLEditElement> elements;
        public int videoWidth;
        public int videoHeight;
        public int position;
        public OnMediaEditElementClickListener clickListener;

        /**
         * Surface size and texture id are not part of Config and must be set on the scene
         * separately.
         */
        public void applyTo(MediaEditScene scene) {
            scene.setMode(mode);
            scene.setElements(elements);
            scene.setVideoSize(videoWidth, videoHeight);
            scene.setPosition(position);
            scene.setOnMediaEditElementClickListener(clickListener);
        }
    }

    /**
     * What a scene keeps across the loss of its GL surface.
     */
    public static class State {
        public ArrayList<MediaGLEditElement> elements;
        /**
         * Selected again on restore only if it is also in elements.
         */
        public MediaGLEditElement selectedElement;
        public int mode;
        public int position;
        public int videoWidth;
        public int videoHeight;
        public OnMediaEditElementClickListener clickListener;
    }
}
