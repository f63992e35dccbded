/*
 * Stateless contract; each subclass decides how many covers exist and how each bitmap is produced.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.graphics.Bitmap;

/**
 * Source of the cover images shown in a cover flow: a count and one bitmap per index.
 */
public abstract class CoverFlowAdapter {

    public abstract int getCount();

    public abstract Bitmap getBitmap(int index);
}
