/*
 * Theme handler for RoundedLayout's corner stroke colour, registered under one tag id. Applying it
 * stores the resource id in the view tag and sets the stroke colour resolved through ThemeUtils.
 */
package com.dravilix.topvideo.core.themetag;

import android.view.View;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.widget.RoundedLayout;

import io.github.telbevel.theme.widget.ViewThemeHandler;
import io.github.telbevel.theme.ThemeUtils;

public class RoundedLayoutTheme extends ViewThemeHandler {
    private static final String cornerStrokeColorKey = "corner_stroke_color";

    @Override
    protected void onRegisterCustomAttrs() {
        super.onRegisterCustomAttrs();
        registerCustomAttr(new io.github.telbevel.theme.attr.CustomAttr(R.id.amt_tag_rounded_layout_corner_stroke_color, cornerStrokeColorKey));
    }

    @Override
    public void applyCustomAttr(View view, io.github.telbevel.theme.attr.CustomAttr customAttr, int resId) {
        super.applyCustomAttr(view, customAttr, resId);
        // The cast is unconditional, so the view must be a RoundedLayout.
        RoundedLayout roundedLayout = (RoundedLayout) view;
        if (R.id.amt_tag_rounded_layout_corner_stroke_color == customAttr.getTagId()) {
            setCornerStrokeColor(roundedLayout, resId);
        }
    }

    public void setCornerStrokeColor(RoundedLayout roundedLayout, int colorResId) {
        // Unlike the other colour setters in these handlers, this one also ignores a negative
        // resource id; the view keeps its previous tag and stroke colour.
        if (roundedLayout != null && colorResId >= 0) {
            roundedLayout.setTag(R.id.amt_tag_rounded_layout_corner_stroke_color, colorResId);
            roundedLayout.setCornerStrokeColor(ThemeUtils.getColor(roundedLayout.getContext(), colorResId));
        }
    }
}
