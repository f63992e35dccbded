/*
 * Helpers for edit elements: picking elements of one type out of a mixed list, and rendering
 * sticker text into a bitmap.
 */
package com.dravilix.player.core.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dravilix.player.core.edit.model.MediaEditElement;

import java.util.ArrayList;

public class EditElementUtils {
    /**
     * Text size and padding of a sticker bitmap, in pixels of a 480px wide surface; the caller
     * scales the bitmap's size to the real surface.
     */
    private static final int STICKER_TEXT_SIZE = 24;
    private static final int STICKER_PADDING = 8;

    /**
     * The elements of the given type (MediaEditElement.TYPE_*), in list order.
     */
    public static ArrayList<MediaEditElement> filterByType(ArrayList<MediaEditElement> elements, int type) {
        ArrayList<MediaEditElement> result = new ArrayList<>();
        // A null list gives an empty result instead of an exception.
        for (int i = 0; elements != null && i < elements.size(); i++) {
            if (elements.get(i).type == type) {
                result.add(elements.get(i));
            }
        }
        return result;
    }

    /**
     * The text drawn in white on a transparent bitmap just large enough for it.
     */
    public static Bitmap createStickerBitmap(String str) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(STICKER_TEXT_SIZE);
        Rect bounds = new Rect();
        // bounds.top is measured from the baseline and is negative for glyphs rising above it, so
        // bounds.height() spans what is actually drawn.
        paint.getTextBounds(str, 0, str.length(), bounds);
        // measureText gives the advance width; for example 40.3 rounds up to 41, plus 16 of
        // padding gives 57.
        int width = (int) Math.ceil(paint.measureText(str)) + STICKER_PADDING * 2;
        int height = bounds.height() + STICKER_PADDING * 2;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Baseline at padding minus bounds.top puts the top of the glyphs at the padding; for
        // example top -18 gives baseline y 26.
        canvas.drawText(str, STICKER_PADDING, STICKER_PADDING - bounds.top, paint);
        return bitmap;
    }
}
