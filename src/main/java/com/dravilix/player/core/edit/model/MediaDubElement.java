/*
 * Unlike GL elements it has no place on the surface; the constructor sets only the type and flags,
 * leaving startPos and endPos to the caller.
 */
package com.dravilix.player.core.edit.model;

/**
 * A recorded audio clip played over the video; it keeps its recorded length and never overlaps
 * another dub, because one dub player plays them in turn. volume is 0..100, 50 = unchanged.
 */
public class MediaDubElement extends MediaEditElement {
    public String dubPath;
    public int volume = 50;

    public MediaDubElement() {
        super(TYPE_DUB);
        isFixedDuration = true;
        isOverlapping = false;
    }
}
