/*
 * Tints a bitmap in place by filling it with one overlay colour over its own pixels, and returns
 * the same bitmap object it was given rather than a new one.
 */
package com.dravilix.base.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ColorOverlayTransformation extends BitmapTransformation {

    private static final String TAG = "GlideBlurTransform";

    /**
     * Zero, the default, disables the overlay, so such an instance returns bitmaps untouched.
     */
    private int overlayColor = 0;

    public ColorOverlayTransformation(Context context, int overlayColor) {
        super(context);
        this.overlayColor = overlayColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = toTransform;

        if (bitmap != null && overlayColor != 0) {
            Paint paint = new Paint();
            Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF overlayRect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap, bitmapRect, overlayRect, paint);
            // The fill uses source-over blending, so the colour's alpha decides how much of the
            // image shows through.
            canvas.drawColor(overlayColor);
        }

        return bitmap;
    }

    @Override
    public String getId() {
        // The id includes the colour, so instances with different colours have distinct ids.
        return getClass().getName() + "-" + overlayColor;
    }
}
