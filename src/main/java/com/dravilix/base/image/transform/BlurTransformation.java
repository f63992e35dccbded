/*
 * Produces a blurred, downscaled copy of the incoming bitmap through BitmapUtils.blur, optionally
 * fills it with an overlay colour, and wraps the result as a Glide resource tied to the shared
 * bitmap pool. The pool is looked up once in the constructor and reused by every transform call.
 */
package com.dravilix.base.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.dravilix.base.utils.BitmapUtils;

/**
 * Blurs a scaled copy of the source and may tint it with an overlay colour.
 */
public class BlurTransformation implements Transformation<Bitmap> {
    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;

    private Context context;
    private BitmapPool bitmapPool;

    private int overlayColor = 0;
    /**
     * Factor applied to both source dimensions; for a 400x300 bitmap and scale 0.25 the pooled
     * request is 100x75.
     */
    private float scale;
    /**
     * Passed unchanged to BitmapUtils.blur and included in the cache id.
     */
    private int ratio;

    public BlurTransformation(Context context, float scale, int ratio, int overlayColor) {

        this.context = context;
        this.scale = scale;
        this.ratio = ratio;
        this.overlayColor = overlayColor;

        bitmapPool = Glide.get(context).getBitmapPool();

    }

    public BlurTransformation(Context context, float scale, int ratio) {
        this(context, scale, ratio, 0);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap bitmap = resource.get();
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // The cast truncates, so scale 0.3 on a 333-pixel width gives 99, not 99.9.
        final int scaledWidth = (int) (width * scale);
        final int scaledHeight = (int) (height * scale);

        // Reuse a pooled bitmap when one is available.
        Bitmap bitmapCache = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        if (bitmapCache == null) {
            bitmapCache = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        // The source is scaled and blurred into a new bitmap, which replaces the pooled one.
        bitmapCache = BitmapUtils.blur(bitmap, scale, ratio);

        // A zero colour means no overlay, and a null blur result also skips the drawing.
        if (bitmapCache != null && overlayColor != 0) {
            Paint paint = new Paint();
            Rect bitmapRect = new Rect(0, 0, bitmapCache.getWidth(), bitmapCache.getHeight());
            RectF overlayRect = new RectF(0f, 0f, bitmapCache.getWidth(), bitmapCache.getHeight());
            Canvas canvas = new Canvas(bitmapCache);
            canvas.drawBitmap(bitmapCache, bitmapRect, overlayRect, paint);
            // drawColor blends with source-over, so a translucent colour tints the blur while an
            // opaque one hides it.
            canvas.drawColor(overlayColor);
        }

        return BitmapResource.obtain(bitmapCache, bitmapPool);
    }

    @Override
    public String getId() {
        // The id lists every setting, so transforms with different scale, ratio or colour are
        // cached separately.
        return "BlurTransformation(scale=" + scale + ", ratio=" + ratio + ", overlayColor=" + overlayColor + ")";
    }
}
