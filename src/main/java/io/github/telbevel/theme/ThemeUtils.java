/*
 * Resolves an attribute id through the context's theme into a colour or a drawable. An inline
 * colour is used directly, a reference is loaded by its resource id, and an id the theme cannot
 * resolve is loaded as a plain resource.
 */
package io.github.telbevel.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Resolves theme attributes (R.attr ids) against the current theme of a context. An id that is not
 * a theme attribute is used as a plain resource id.
 */
public class ThemeUtils {

    public static int getColor(Context context, int attrId) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so an attribute pointing at a colour resource yields
        // that resource.
        if (context.getTheme().resolveAttribute(attrId, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            // A value that is not an inline colour, such as a colour selector, is loaded by its
            // resource id.
            return ContextCompat.getColor(context, value.resourceId);
        }
        return ContextCompat.getColor(context, attrId);
    }

    public static Drawable getDrawable(Context context, int attrId) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attrId, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return new ColorDrawable(value.data);
            }
            return ContextCompat.getDrawable(context, value.resourceId);
        }
        // Reached when attrId is not defined in the theme, so the id is treated as a drawable
        // resource id.
        return ContextCompat.getDrawable(context, attrId);
    }
}
