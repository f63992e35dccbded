/*
 * Static helpers for Android views: typed lookups, layout sizes derived from a width and a ratio,
 * a lasting shared-element transition name, cursor tinting and bitmap snapshots. The methods are
 * independent, except that toBitmap falls back on captureView when the image view's drawable holds
 * no bitmap. None of them keeps state between calls; getTransitionName is the only one that writes
 * a generated value back onto the view.
 */
package com.dravilix.base.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * View lookups, sizes and snapshots.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    /**
     * The cast is unchecked, so a wrong T compiles and fails with a ClassCastException only where
     * the caller assigns the result; an id that is not found gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * A view gets a window token once it is attached to a window, so this tells whether it is
     * attached; a null view counts as not attached.
     */
    public static boolean hasWindowToken(View view) {
        return view != null && view.getWindowToken() != null;
    }

    public static void scrollToTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Width as given, height = width * ratio.
     */
    public static void setSizeByRatio(View view, int width, double ratio) {
        // Existing params are changed in place so their subclass (margins, weights) is kept; only
        // a view without params gets plain ViewGroup params. The height is truncated: width 300
        // with ratio 0.75 gives 225, and ratio 0.333 gives 99.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, (int) (width * ratio));
        } else {
            lp.width = width;
            lp.height = (int) (width * ratio);
        }
        // setLayoutParams is called even with the same object because it makes the view request a
        // new layout.
        view.setLayoutParams(lp);
    }

    /**
     * Height = width * ratio; the width is left as it is.
     */
    public static void setHeightByRatio(View view, int width, double ratio) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // Without params the width falls back to MATCH_PARENT; the width argument only feeds
            // the height.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width * ratio));
        } else {
            lp.height = (int) (width * ratio);
        }
        view.setLayoutParams(lp);
    }

    /**
     * The name that pairs the view in a shared-element transition.
     */
    public static String getTransitionName(View view) {
        // The generated name is stored on the view, so later calls return the same name for this
        // view object.
        String name = view.getTransitionName();
        if (name == null) {
            name = "transition_" + System.identityHashCode(view);
            view.setTransitionName(name);
        }
        return name;
    }

    /**
     * The cursor takes the color by tinting the edit text's cursor drawable.
     */
    public static void setCursorColor(TextView textView, int color) {
        // From API 29 the cursor drawable is public API; it is mutated before tinting so the
        // drawable shared with other text views keeps its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable cursor = textView.getTextCursorDrawable();
            if (cursor != null) {
                cursor = cursor.mutate();
                cursor.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
                textView.setTextCursorDrawable(cursor);
            }
            return;
        }
        // Below API 29 the cursor resource id is read from a private TextView field by reflection,
        // a tinted mutable drawable is built from it, and that drawable fills both slots of the
        // editor's cursor drawable array. Any reflection failure is only logged, and the cursor
        // keeps its color.
        try {
            Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
            resField.setAccessible(true);
            Drawable drawable = textView.getContext().getResources().getDrawable(resField.getInt(textView)).mutate();
            drawable.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(textView);
            Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorField.setAccessible(true);
            cursorField.set(editor, new Drawable[]{drawable, drawable});
        } catch (Exception e) {
            Log.w(TAG, "setCursorColor", e);
        }
    }

    /**
     * Draws the view into a new bitmap; null when it has no size yet.
     */
    public static Bitmap captureView(View view) {
        // A width or height of 0 means the view has not been laid out yet, and a bitmap cannot be
        // created with a zero dimension, so null is returned early.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes four bytes per pixel, so a 1080×1920 view needs about 8 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The bitmap an image view shows, or a snapshot of it.
     */
    public static Bitmap toBitmap(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        Drawable drawable = imageView.getDrawable();
        // This returns the drawable's own bitmap, so recycling it affects the displayed image. Any
        // other drawable is answered with a snapshot of the view as drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return captureView(imageView);
    }
}
