/*
 * Plain data holder with public mutable fields; the constructor stores the three values as given,
 * with no check on the sizes or the bitmap.
 */
package com.dravilix.topvideo.ui.record.model;

import android.graphics.Bitmap;

/**
 * One cell of the crop bar's preview strip: width x height pixels showing the bitmap, or a black
 * filler cell when the bitmap is null.
 */
public class PreviewItem {
    public int width;
    public int height;
    public Bitmap bitmap;

    public PreviewItem(int width, int height, Bitmap bitmap) {
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
    }
}
