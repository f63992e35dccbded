package com.dravilix.topvideo.core.themetag;

import android.view.View;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.widget.RoundedLayout;

import io.github.telbevel.theme.c.l;
import io.github.telbevel.theme.g;

/**
 * Theme adapter for RoundedLayout that adds the corner stroke colour as a themeable attribute.
 */
public class RoundedLayoutTheme extends l {
    private static final String cornerStrokeColorKey = "corner_stroke_color";

    @Override
    protected void a() {
        super.a();
        a(new io.github.telbevel.theme.b.a(R.id.amt_tag_rounded_layout_corner_stroke_color, cornerStrokeColorKey));
    }

    @Override
    public void a(View view, io.github.telbevel.theme.b.a customAttr, int resId) {
        super.a(view, customAttr, resId);
        RoundedLayout roundedLayout = (RoundedLayout) view;
        if (R.id.amt_tag_rounded_layout_corner_stroke_color == customAttr.a()) {
            setCornerStrokeColor(roundedLayout, resId);
        }
    }

    public void setCornerStrokeColor(RoundedLayout roundedLayout, int colorResId) {
        // Negative resource ids are skipped, which leaves both the tag and the stroke colour
        // unchanged.
        if (roundedLayout != null && colorResId >= 0) {
            // The tag is written only after the id passes the check, so a rejected id never
            // replaces a stored one.
            roundedLayout.setTag(R.id.amt_tag_rounded_layout_corner_stroke_color, colorResId);
            roundedLayout.setCornerStrokeColor(g.a(roundedLayout.getContext(), colorResId));
        }
    }
}
