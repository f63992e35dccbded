/*
 * Theme handler for OverImageView's cover colour. The attribute is registered under its tag id;
 * applying it stores the colour resource id in the view's tag and sets the resolved colour as the
 * cover colour.
 */
package com.dravilix.topvideo.core.themetag;

import android.view.View;

import com.dravilix.base.widget.OverImageView;
import com.dravilix.topvideo.R;

import io.github.telbevel.theme.ThemeUtils;

public class CoverImageViewTheme extends io.github.telbevel.theme.widget.ImageViewThemeHandler {
    private static final String coverColorKey = "cover_color";

    @Override
    protected void onRegisterCustomAttrs() {
        super.onRegisterCustomAttrs();
        registerCustomAttr(new io.github.telbevel.theme.attr.CustomAttr(R.id.amt_tag_cover_image_view_cover_color, coverColorKey));
    }

    @Override
    public void applyCustomAttr(View view, io.github.telbevel.theme.attr.CustomAttr customAttr, int resId) {
        super.applyCustomAttr(view, customAttr, resId);
        // The cast is unconditional, so the view must be an OverImageView even when the attribute
        // is not the cover colour.
        OverImageView overImageView = (OverImageView) view;
        if (R.id.amt_tag_cover_image_view_cover_color == customAttr.getTagId()) {
            setCoverColor(overImageView, resId);
        }
    }

    public void setCoverColor(OverImageView overImageView, int coverColorResId) {
        if (overImageView != null) {
            overImageView.setTag(R.id.amt_tag_cover_image_view_cover_color, coverColorResId);
            overImageView.setCoverColor(ThemeUtils.getColor(overImageView.getContext(), coverColorResId));
        }
    }
}
