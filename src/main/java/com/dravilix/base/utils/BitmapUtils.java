/*
 * Static bitmap helpers for subsampled decoding, drawing drawables into bitmaps, resizing, writing
 * files through FileUtils, and blurring. The blur path scales the source down and runs a
 * horizontal, then a vertical, box pass over one int array. It then writes that array into a
 * mutable ARGB_8888 copy, leaving the source bitmap unchanged. No state is shared between calls.
 */
package com.dravilix.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding, scaling, saving and blurring bitmaps.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private static final float DEFAULT_BLUR_SCALE = 0.25f;
    private static final int DEFAULT_BLUR_RADIUS = 20;

    /**
     * The power-of-two sample size that brings the image within the side length and/or pixel
     * count (-1 = no limit).
     */
    public static int computeSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0) {
            return sampleSize;
        }
        // Doubles while the pixel limit is exceeded, or while halving again would still leave the
        // short side at least minSideLength. Example: 4000x3000 with a 1,000,000 pixel limit goes
        // 12M, 3M, then 750,000 at size 4. The long cast keeps the product from overflowing int.
        while ((maxNumOfPixels > 0 && (long) (width / sampleSize) * (height / sampleSize) > maxNumOfPixels)
                || (minSideLength > 0 && Math.min(width, height) / (sampleSize * 2) >= minSideLength)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the file subsampled so that it is not much larger than the requested size.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; an unreadable file leaves them at -1, so the
        // loop never runs and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles only while both sides would stay at or above the request, so the result is
            // never smaller than asked. Example: 4000x3000 for 1000x1000 stops at 2 (2000x1500). A
            // request of 0 or less decodes at full size.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 and are rendered at 1x1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scale(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap as PNG for a .png path, else as JPEG of the given quality.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null || !FileUtils.prepareFile(path)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The extension test ignores case, so photo.PNG is written as PNG; any other name,
            // with or without an extension, gets JPEG.
            return bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.w(TAG, "saveBitmap " + path, e);
            return false;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    /**
     * A blurred, down-scaled copy covered with the overlay color.
     */
    public static Bitmap blur(Bitmap bitmap, int overlayColor) {
        Bitmap blurred = blur(bitmap, DEFAULT_BLUR_SCALE, DEFAULT_BLUR_RADIUS);
        if (blurred != null) {
            // drawColor blends source-over, so a translucent overlay tints the blur and an opaque
            // one hides it.
            new Canvas(blurred).drawColor(overlayColor);
        }
        return blurred;
    }

    /**
     * A copy scaled by the factor and box-blurred with the radius (in pixels of the copy).
     */
    public static Bitmap blur(Bitmap bitmap, float scale, int radius) {
        if (bitmap == null) {
            return null;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap out = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        // The radius is clamped to 1..max(w,h), so a radius of 0 or less still blurs with a
        // three-pixel window.
        int r = Math.max(1, Math.min(radius, Math.max(w, h)));
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // A horizontal then a vertical pass make a separable box blur over a (2r+1) square window.
        boxBlur(pixels, w, h, r, true);
        boxBlur(pixels, w, h, r, false);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxBlur(int[] pixels, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            // The line is copied first so every average uses the pass's unblurred values, not
            // pixels already written in this line.
            for (int i = 0; i < len; i++) {
                line[i] = pixels[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends and n counts the pixels actually summed; with
                // r=2 the first pixel averages only 3 values.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates, e.g. reds 10, 20 and 31 give 61/3 = 20, and each
                // averaged channel fits back into 8 bits.
                pixels[horizontal ? l * w + i : i * w + l] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
