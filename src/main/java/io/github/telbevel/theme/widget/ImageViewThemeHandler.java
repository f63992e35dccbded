/*
 * Adds the src attribute to the background handling. Inflation records its theme id under the src
 * tag, and on refresh applyCustomAttr resolves it through ThemeUtils into the view's drawable.
 */
package io.github.telbevel.theme.widget;

import android.view.View;
import android.widget.ImageView;

import com.dravilix.base.R;

import io.github.telbevel.theme.ThemeUtils;
import io.github.telbevel.theme.attr.CustomAttr;

/**
 * Theme handler of image views: the image drawable, besides the background.
 */
public class ImageViewThemeHandler extends ViewThemeHandler {

    @Override
    protected void onRegisterCustomAttrs() {
        // The super call keeps background registered, so image views handle both attributes.
        super.onRegisterCustomAttrs();
        registerCustomAttr(new CustomAttr(R.id.amt_tag_image_view_src, "src"));
    }

    @Override
    public void applyCustomAttr(View view, CustomAttr customAttr, int resId) {
        super.applyCustomAttr(view, customAttr, resId);
        if (R.id.amt_tag_image_view_src == customAttr.getTagId()) {
            // The cast relies on this handler being found only for image views, through the class
            // lookup.
            setImageDrawable((ImageView) view, resId);
        }
    }

    public void setImageDrawable(ImageView view, int attrId) {
        if (view != null) {
            // Storing the id lets a later refresh resolve it again, so a direct call also makes
            // the image follow theme changes.
            view.setTag(R.id.amt_tag_image_view_src, attrId);
            view.setImageDrawable(ThemeUtils.getDrawable(view.getContext(), attrId));
        }
    }
}
