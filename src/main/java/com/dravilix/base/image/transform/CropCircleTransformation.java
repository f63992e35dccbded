package com.dravilix.base.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.l;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.f;

/**
 * Cuts the largest centred square from the source and paints it as a circle with anti-aliased
 * edges.
 */
public class CropCircleTransformation implements f<Bitmap> {

    private com.bumptech.glide.load.engine.bitmap_recycle.c bitmapPool;

    public CropCircleTransformation(Context context) {
        this(l.b(context).c());
    }

    public CropCircleTransformation(com.bumptech.glide.load.engine.bitmap_recycle.c pool) {
        this.bitmapPool = pool;
    }

    @Override
    public j<Bitmap> a(j<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.b();

        // The shorter side sets the square; for a 300x200 source size is 200, x is 50, y is 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // A pooled bitmap may hold old pixels, and only the circle is painted over them, so
        // corners may keep them.
        Bitmap result = bitmapPool.a(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // A square source needs no shift; otherwise the shader is moved so the centred square
        // lands at the origin.
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // Radius is half the side, so the circle touches all four edges of the result.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return com.bumptech.glide.load.resource.bitmap.d.a(result, bitmapPool);
    }

    @Override
    public String a() {
        return "CropCircleTransformation()";
    }
}
