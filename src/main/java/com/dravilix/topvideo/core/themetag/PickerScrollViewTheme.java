/*
 * Theme handler that applies one themed text colour to PickerScrollView. applyCustomAttr matches
 * the registered tag id, and setPickTextColor stores the resource id in the view tag and sets the
 * colour resolved through ThemeUtils.
 */
package com.dravilix.topvideo.core.themetag;

import android.view.View;

import com.dravilix.base.widget.PickerScrollView;
import com.dravilix.topvideo.R;

import io.github.telbevel.theme.widget.TextViewThemeHandler;
import io.github.telbevel.theme.ThemeUtils;

public class PickerScrollViewTheme extends TextViewThemeHandler {
    private static final String pickTextColorKey = "pickTextColor";

    @Override
    protected void onRegisterCustomAttrs() {
        super.onRegisterCustomAttrs();
        registerCustomAttr(new io.github.telbevel.theme.attr.CustomAttr(R.id.amt_tag_picker_scroll_view_pick_text_color, pickTextColorKey));
    }

    @Override
    public void applyCustomAttr(View view, io.github.telbevel.theme.attr.CustomAttr customAttr, int resId) {
        super.applyCustomAttr(view, customAttr, resId);
        // The cast runs before the tag id check, so any view passed here must be a
        // PickerScrollView.
        PickerScrollView pickerScrollView = (PickerScrollView) view;
        if (R.id.amt_tag_picker_scroll_view_pick_text_color == customAttr.getTagId()) {
            setPickTextColor(pickerScrollView, resId);
        }
    }

    public void setPickTextColor(PickerScrollView pickerScrollView, @android.support.annotation.ColorRes int pickTextColorResId) {
        // A null view is ignored, leaving neither tag nor colour set.
        if (pickerScrollView != null) {
            pickerScrollView.setTag(R.id.amt_tag_picker_scroll_view_pick_text_color, pickTextColorResId);
            pickerScrollView.setTextColor(ThemeUtils.getColor(pickerScrollView.getContext(), pickTextColorResId));
        }
    }
}
