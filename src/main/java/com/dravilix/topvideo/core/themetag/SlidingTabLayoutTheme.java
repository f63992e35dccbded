/*
 * Theme handler for SlidingTabLayout that registers three custom colour attributes: indicator,
 * selected tab text and unselected tab text, each under its own tag id. applyCustomAttr picks the
 * setter by tag id after the parent call. Each setter stores the colour resource id on the view
 * under that tag id and passes the colour resolved by ThemeUtils to the layout.
 */
package com.dravilix.topvideo.core.themetag;

import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.dravilix.topvideo.R;

import io.github.telbevel.theme.widget.ViewThemeHandler;
import io.github.telbevel.theme.ThemeUtils;

public class SlidingTabLayoutTheme extends ViewThemeHandler {
    public static final int slidingTabTagId = 106;
    /**
     * Attribute names, each registered with its matching tag id in onRegisterCustomAttrs.
     */
    private static final String indicatorColorKey = "tl_indicator_color";
    private static final String textSelectColorKey = "tl_textSelectColor";
    private static final String textUnselectColorKey = "tl_textUnselectColor";

    @Override
    protected void onRegisterCustomAttrs() {
        super.onRegisterCustomAttrs();
        registerCustomAttr(new io.github.telbevel.theme.attr.CustomAttr(R.id.amt_tag_sliding_tab_layout_tl_indicator_color, indicatorColorKey));
        registerCustomAttr(new io.github.telbevel.theme.attr.CustomAttr(R.id.amt_tag_sliding_tab_layout_tl_textSelectColor, textSelectColorKey));
        registerCustomAttr(new io.github.telbevel.theme.attr.CustomAttr(R.id.amt_tag_sliding_tab_layout_tl_textUnselectColor, textUnselectColorKey));
    }

    @Override
    public void applyCustomAttr(View view, io.github.telbevel.theme.attr.CustomAttr customAttr, int resId) {
        super.applyCustomAttr(view, customAttr, resId);
        // The cast happens before any tag check, so every view given to this handler must be a
        // SlidingTabLayout; unregistered tag ids match no branch.
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view;
        if (R.id.amt_tag_sliding_tab_layout_tl_indicator_color == customAttr.getTagId()) {
            setIndicatorColor(slidingTabLayout, resId);
        } else if (R.id.amt_tag_sliding_tab_layout_tl_textSelectColor == customAttr.getTagId()) {
            setTextSelectColor(slidingTabLayout, resId);
        } else if (R.id.amt_tag_sliding_tab_layout_tl_textUnselectColor == customAttr.getTagId()) {
            setTextUnselectColor(slidingTabLayout, resId);
        }
    }

    /**
     * A null layout is ignored. The stored tag holds the resource id, not the resolved colour
     * value.
     */
    public void setIndicatorColor(SlidingTabLayout slidingTabLayout, int indicatorColorResId) {
        if (slidingTabLayout != null) {
            slidingTabLayout.setTag(R.id.amt_tag_sliding_tab_layout_tl_indicator_color, indicatorColorResId);
            slidingTabLayout.setIndicatorColor(ThemeUtils.getColor(slidingTabLayout.getContext(), indicatorColorResId));
        }
    }

    /**
     * Same pattern as setIndicatorColor, for the selected tab's text colour under its own tag id.
     */
    public void setTextSelectColor(SlidingTabLayout slidingTabLayout, int textSelectColorResId) {
        if (slidingTabLayout != null) {
            slidingTabLayout.setTag(R.id.amt_tag_sliding_tab_layout_tl_textSelectColor, textSelectColorResId);
            slidingTabLayout.setTextSelectColor(ThemeUtils.getColor(slidingTabLayout.getContext(), textSelectColorResId));
        }
    }

    /**
     * Same pattern again, for the unselected tabs' text colour.
     */
    public void setTextUnselectColor(SlidingTabLayout slidingTabLayout, int textUnselectColorResId) {
        if (slidingTabLayout != null) {
            slidingTabLayout.setTag(R.id.amt_tag_sliding_tab_layout_tl_textUnselectColor, textUnselectColorResId);
            slidingTabLayout.setTextUnselectColor(ThemeUtils.getColor(slidingTabLayout.getContext(), textUnselectColorResId));
        }
    }
}
