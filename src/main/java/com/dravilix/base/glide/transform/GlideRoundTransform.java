/*
 * Glide bitmap transformation that rounds only the chosen corners of an image, using a radius
 * given in the constructor. transform takes a same-sized ARGB_8888 bitmap from Glide's pool, or
 * creates one, and paints the source onto it through a clamped shader. drawCorners then picks a
 * painting routine by cornerType. Each routine covers the image with plain rectangles that leave
 * empty the radius-sized square at each rounded corner, then fills that square with a
 * quarter-circle pie. getId combines radius, diameter and corner type, so Glide keeps results from
 * differently configured instances apart.
 */
package com.dravilix.base.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class GlideRoundTransform implements Transformation<Bitmap> {

    /**
     * Glide's shared pool, used to reuse a target bitmap and to return the result to the pool when
     * it is released.
     */
    private BitmapPool bitmapPool;
    /**
     * The dp argument is stored unchanged and used directly as the pixel radius by every drawing
     * call.
     */
    private int radius;
    /**
     * Side of the square that bounds each corner arc: radius 10 gives a 20x20 box placed flush in
     * that corner.
     */
    private int diameter;

    /**
     * Both constructors overwrite this, so the ALL default only holds until construction finishes;
     * it must not be null, because drawCorners switches on it and getId calls name() on it.
     */
    private CornerType cornerType = CornerType.ALL;

    public GlideRoundTransform(Context context, int dp, CornerType cornerType) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.cornerType = cornerType;
        this.radius = dp;
        this.diameter = radius * 2;
    }

    public GlideRoundTransform(Context context, int dp) {
        this(context, dp, CornerType.ALL);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // A pooled bitmap may hold old pixels; only the shapes painted below receive source
        // pixels, so anything outside them is left as it was.
        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The result is the same size as the source, so the shader maps each source pixel to the
        // same coordinates, and every shape drawn shows the image beneath it.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        drawCorners(canvas, paint, width, height);
        // Wrapping the result with the pool lets Glide recycle it once the resource is released.
        return BitmapResource.obtain(result, bitmapPool);
    }

    private void drawCorners(Canvas canvas, Paint paint, float width, float height) {
        // ALL and any unlisted value fall to the default branch, which draws one round rectangle
        // with all four corners curved.
        switch (cornerType) {
            case LEFT_TOP: {
                drawLeftTopCorner(canvas, paint, width, height);
                break;
            }
            case LEFT_BOTTOM: {
                drawLeftBottomCorner(canvas, paint, width, height);
                break;
            }
            case RIGHT_TOP: {
                drawRightTopCorner(canvas, paint, width, height);
                break;
            }
            case RIGHT_BOTTOM: {
                drawRightBottomCorner(canvas, paint, width, height);
                break;
            }
            case LEFT: {
                drawLeftCorners(canvas, paint, width, height);
                break;
            }
            case RIGHT: {
                drawRightCorners(canvas, paint, width, height);
                break;
            }
            case BOTTOM: {
                drawBottomCorners(canvas, paint, width, height);
                break;
            }
            case TOP: {
                drawTopCorners(canvas, paint, width, height);
                break;
            }
            case ALL:
            default: {
                canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
                break;
            }
        }
    }

    /**
     * Example with width 100, height 60, radius 10: rect (10,0)-(100,60) covers everything except
     * the left strip, rect (0,10)-(10,60) fills that strip below the corner, and the arc in
     * (0,0)-(20,20) sweeps clockwise from 180° (left) to 270° (top) as a filled pie, so only the
     * top-left corner is rounded.
     */
    private void drawLeftTopCorner(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(radius, 0, width, height), paint);
        canvas.drawRect(new RectF(0, radius, radius, height), paint);
        canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
    }

    /**
     * The arc sweeps from 90° (bottom) to 180° (left) inside the bottom-left 20x20 box, filling
     * the square left empty by the two rectangles.
     */
    private void drawLeftBottomCorner(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, 0, width, height - radius), paint);
        canvas.drawRect(new RectF(radius, height - radius, width, height), paint);
        canvas.drawArc(new RectF(0, height - diameter, diameter, height), 90, 90, true, paint);
    }

    /**
     * The arc from 270° (top) through 90° to 0° (right) fills the top-right quarter circle.
     */
    private void drawRightTopCorner(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, 0, width - radius, height), paint);
        canvas.drawRect(new RectF(width - radius, radius, width, height), paint);
        canvas.drawArc(new RectF(width - diameter, 0, width, diameter), 270, 90, true, paint);
    }

    /**
     * The arc from 0° (right) to 90° (bottom) fills the bottom-right quarter circle.
     */
    private void drawRightBottomCorner(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, 0, width, height - radius), paint);
        canvas.drawRect(new RectF(0, height - radius, width - radius, height), paint);
        canvas.drawArc(new RectF(width - diameter, height - diameter, width, height), 0, 90, true, paint);
    }

    /**
     * The left strip is narrowed to radius..height-radius so that both left corner squares stay
     * empty for the two arcs; the other two-corner routines follow the same pattern.
     */
    private void drawLeftCorners(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(radius, 0, width, height), paint);
        canvas.drawRect(new RectF(0, radius, radius, height - radius), paint);
        canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
        canvas.drawArc(new RectF(0, height - diameter, diameter, height), 90, 90, true, paint);
    }

    private void drawRightCorners(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, 0, width - radius, height), paint);
        canvas.drawRect(new RectF(width - radius, radius, width, height - radius), paint);
        canvas.drawArc(new RectF(width - diameter, 0, width, diameter), 270, 90, true, paint);
        canvas.drawArc(new RectF(width - diameter, height - diameter, width, height), 0, 90, true, paint);
    }

    /**
     * With width 100 and radius 10, the body covers y from 10 down, the top strip spans x 10 to
     * 90, and the two arcs fill the top-left and top-right squares.
     */
    private void drawTopCorners(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, radius, width, height), paint);
        canvas.drawRect(new RectF(radius, 0, width - radius, radius), paint);
        canvas.drawArc(new RectF(0, 0, diameter, diameter), 180, 90, true, paint);
        canvas.drawArc(new RectF(width - diameter, 0, width, diameter), 270, 90, true, paint);
    }

    private void drawBottomCorners(Canvas canvas, Paint paint, float width, float height) {
        canvas.drawRect(new RectF(0, 0, width, height - radius), paint);
        canvas.drawRect(new RectF(radius, height - radius, width - radius, height), paint);
        canvas.drawArc(new RectF(0, height - diameter, diameter, height), 90, 90, true, paint);
        canvas.drawArc(new RectF(width - diameter, height - diameter, width, height), 0, 90, true, paint);
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + radius + ", diameter=" + diameter + ", cornerType=" + cornerType.name() + ")";
    }

    /**
     * Each value names the corners that get rounded: LEFT means both left corners, TOP both top
     * corners, and ALL all four.
     */
    public enum CornerType {
        ALL,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        LEFT,
        RIGHT,
        BOTTOM,
        TOP
    }
}
