/*
 * Blurs a bitmap with BitmapUtils.blur and optionally tints the result, but falls back to
 * returning the untouched input when blurring yields null or runs out of memory, so an image still
 * shows. The overlay step sits in finally, so it runs on the normal path, while its null check
 * stops it on both fallbacks.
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
import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.Log;

public class SafeBlurTransformation extends BitmapTransformation {

    private static final String TAG = "GlideBlurTransform";

    private int overlayColor = 0;
    private float scale;
    private int ratio;

    public SafeBlurTransformation(Context context, float scale, int ratio) {
        super(context);
        this.scale = scale;
        this.ratio = ratio;
    }

    public SafeBlurTransformation(Context context, float scale, int ratio, int overlayColor) {
        this(context, scale, ratio);
        this.overlayColor = overlayColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Starts null so the catch and finally blocks can tell whether blur produced anything
        // before failing.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.blur(toTransform, scale, ratio);

            if (bitmap == null) {
                return toTransform;
            }
        } catch (OutOfMemoryError e) {
            // A garbage collection is requested after the memory failure; bitmap is still null
            // here because the assignment from blur never completed.
            System.gc();
            Log.e(TAG, "GlideBlur error because OOM" + e.toString());

            if (bitmap == null) {
                return toTransform;
            }
        } finally {
            if (bitmap != null && overlayColor != 0) {
                Paint paint = new Paint();
                Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF overlayRect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());

                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(bitmap, bitmapRect, overlayRect, paint);
                canvas.drawColor(overlayColor);
            }
        }

        // Reached only when blur returned a non-null bitmap, which is tinted by now if a colour
        // was set.
        return bitmap;
    }

    @Override
    public String getId() {
        // The cache id combines the class name with scale, ratio and colour, so instances with
        // different settings get different ids.
        return getClass().getName() + "(scale=" + scale + ",ratio=" + ratio + ",overlayColor="
                + overlayColor + ")";
    }

}
