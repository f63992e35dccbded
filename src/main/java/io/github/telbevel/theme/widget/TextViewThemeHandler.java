/*
 * Adds the textColor attribute to the background handling. A colour or colour selector reference
 * is applied as a state list, and an inline colour as a single value. The id is kept in a tag so
 * refresh can apply it again.
 */
package io.github.telbevel.theme.widget;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dravilix.base.R;

import io.github.telbevel.theme.ThemeUtils;
import io.github.telbevel.theme.attr.CustomAttr;

/**
 * Theme handler of text views: the text colour, besides the background.
 */
public class TextViewThemeHandler extends ViewThemeHandler {

    @Override
    protected void onRegisterCustomAttrs() {
        super.onRegisterCustomAttrs();
        // The super call keeps background registered next to textColor.
        registerCustomAttr(new CustomAttr(R.id.amt_tag_text_view_text_color, "textColor"));
    }

    @Override
    public void applyCustomAttr(View view, CustomAttr customAttr, int resId) {
        super.applyCustomAttr(view, customAttr, resId);
        if (R.id.amt_tag_text_view_text_color == customAttr.getTagId()) {
            // The cast relies on this handler being found only for text views, through the class
            // lookup.
            setTextColor((TextView) view, resId);
        }
    }

    public void setTextColor(TextView view, int attrId) {
        if (view != null) {
            // Storing the id lets a later refresh resolve it again, so a direct call also makes
            // the colour follow theme changes.
            view.setTag(R.id.amt_tag_text_view_text_color, attrId);
            TypedValue value = new TypedValue();
            // a colour selector keeps its states; a plain colour is set as it is
            if (view.getContext().getTheme().resolveAttribute(attrId, value, true) && value.resourceId != 0) {
                // getColorStateList accepts either a selector or a single colour resource.
                view.setTextColor(ContextCompat.getColorStateList(view.getContext(), value.resourceId));
            } else {
                // Inline colours, which have no resource id, and attributes the theme cannot
                // resolve go through ThemeUtils.getColor.
                view.setTextColor(ThemeUtils.getColor(view.getContext(), attrId));
            }
        }
    }
}
