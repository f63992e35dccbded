/*
 * Holds the sticker's text and bitmap file path; width and height stay 0 from the constructor
 * until set from the bitmap.
 */
package com.dravilix.player.core.edit.model;

/**
 * A text sticker: stickerStr rendered into the bitmap at stickerPath, whose size the fragment
 * copies into width / height. rotateType -1 = no rotate handle pressed.
 */
public class MediaStickerElement extends MediaGLEditElement {
    public String stickerPath;
    public String stickerStr;
    /**
     * MediaEditScene sets this to 1 when the resize handle is pressed.
     */
    public int rotateType = -1;

    public MediaStickerElement(int startPos, int surfaceWidth, int surfaceHeight) {
        super(TYPE_STICKER, startPos, surfaceWidth, surfaceHeight);
    }
}
