/*
 * Common base of mosaic and sticker elements, adding a centre and size in surface pixels; width
 * and height stay 0 here until a subclass or caller sets them.
 */
package com.dravilix.player.core.edit.model;

/**
 * An element drawn over the video by the GL edit scene: width x height pixels of the surface,
 * centred at (centerX, centerY); a new one starts at startPos, lasts DEFAULT_DURATION and sits in
 * the middle of the surface.
 */
public abstract class MediaGLEditElement extends MediaEditElement {
    public static final int DEFAULT_DURATION = 2000;

    public int centerX;
    public int centerY;
    public int width;
    public int height;

    protected MediaGLEditElement(int type, int startPos, int surfaceWidth, int surfaceHeight) {
        super(type);
        this.startPos = startPos;
        // For example startPos 1500 gives endPos 3500; minDuration equals the default, so a new
        // element already has its shortest length.
        this.endPos = startPos + DEFAULT_DURATION;
        this.minDuration = DEFAULT_DURATION;
        this.isFixedDuration = false;
        // Unlike dubs, GL elements may overlap in time.
        this.isOverlapping = true;
        this.centerX = surfaceWidth / 2;
        this.centerY = surfaceHeight / 2;
    }
}
