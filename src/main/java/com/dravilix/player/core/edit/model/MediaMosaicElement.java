/*
 * For example, on a 720x1280 surface a new mosaic is 180x320, centred at (360, 640).
 */
package com.dravilix.player.core.edit.model;

/**
 * A mosaic area; a new one covers a quarter of the surface's width and height.
 */
public class MediaMosaicElement extends MediaGLEditElement {

    public MediaMosaicElement(int startPos, int surfaceWidth, int surfaceHeight) {
        super(TYPE_MOSAIC, startPos, surfaceWidth, surfaceHeight);
        width = surfaceWidth / 4;
        height = surfaceHeight / 4;
    }
}
