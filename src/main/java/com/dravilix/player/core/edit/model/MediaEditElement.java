/*
 * Base of all edit elements: a fixed type code plus a time span and the flags that govern how that
 * span may change.
 */
package com.dravilix.player.core.edit.model;

import java.io.Serializable;

/**
 * An edit laid over the video from startPos to endPos (ms). The seek bar moves a fixed-duration
 * element as a whole and resizes the others down to minDuration; a non-overlapping element is
 * kept clear of the others.
 */
public abstract class MediaEditElement implements Cloneable, Serializable {
    public static final int TYPE_MOSAIC = 2;
    public static final int TYPE_STICKER = 3;
    public static final int TYPE_DUB = 4;

    /**
     * Final, so a clone keeps it; filterByType and the scene compare it with a TYPE_* value.
     */
    public final int type;
    public int startPos;
    public int endPos;
    public int minDuration;
    public boolean isFixedDuration;
    public boolean isOverlapping;

    protected MediaEditElement(int type) {
        this.type = type;
    }

    @Override
    public MediaEditElement clone() throws CloneNotSupportedException {
        // Object.clone copies field by field, so a clone shares the original's strings but has its
        // own positions and flags.
        return (MediaEditElement) super.clone();
    }

    @Override
    public String toString() {
        // For example MediaMosaicElement[1000,3000].
        return getClass().getSimpleName() + "[" + startPos + "," + endPos + "]";
    }
}
