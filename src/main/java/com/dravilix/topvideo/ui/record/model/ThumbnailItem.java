/*
 * Mutable holder whose single public field callers read and set directly.
 */
package com.dravilix.topvideo.ui.record.model;

import android.graphics.Bitmap;

/**
 * One slot of the thumbnail strip; the bitmap stays null until its frame arrives.
 */
public class ThumbnailItem {
    public Bitmap bitmap;
}
