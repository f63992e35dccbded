/*
 * Base handler whose attribute list is filled from the constructor through onRegisterCustomAttrs,
 * so subclass overrides run there too. The inflation factory uses findCustomAttr to match layout
 * attribute names. refresh walks the list, reads each tag and passes it to applyCustomAttr, which
 * each subclass extends with its own tag id after calling super.
 */
package io.github.telbevel.theme.widget;

import android.view.View;

import com.dravilix.base.R;

import io.github.telbevel.theme.ThemeUtils;
import io.github.telbevel.theme.attr.CustomAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme handler of plain views: the background. Subclasses add their own attributes in
 * {@link #onRegisterCustomAttrs()} and apply them in {@link #applyCustomAttr(View, CustomAttr, int)}.
 * Each applied theme attribute id is kept in a view tag, so {@link #refresh(View)} can resolve it
 * again against the new theme.
 */
public class ViewThemeHandler {

    private final List<CustomAttr> customAttrs = new ArrayList<CustomAttr>();

    public ViewThemeHandler() {
        // The list field is initialised before this body runs, so it already exists when the hook
        // adds to it.
        onRegisterCustomAttrs();
    }

    protected void onRegisterCustomAttrs() {
        registerCustomAttr(new CustomAttr(R.id.amt_tag_view_background, "background"));
    }

    protected void registerCustomAttr(CustomAttr attr) {
        // Duplicates are kept, and findCustomAttr returns the first match.
        customAttrs.add(attr);
    }

    /**
     * @return the attribute registered under the layout attribute name, or null.
     */
    public CustomAttr findCustomAttr(String key) {
        for (CustomAttr attr : customAttrs) {
            if (attr.getKey().equals(key)) {
                return attr;
            }
        }
        return null;
    }

    public void applyCustomAttr(View view, CustomAttr customAttr, int resId) {
        // Subclasses call super first, so the background is applied for every kind of view.
        if (R.id.amt_tag_view_background == customAttr.getTagId()) {
            setBackground(view, resId);
        }
    }

    public void setBackground(View view, int attrId) {
        if (view != null) {
            // The tag is what lets refresh resolve the same attribute again after a theme change.
            view.setTag(R.id.amt_tag_view_background, attrId);
            view.setBackgroundDrawable(ThemeUtils.getDrawable(view.getContext(), attrId));
        }
    }

    /**
     * Applies again every attribute whose theme attribute id is kept in the view's tags.
     */
    public void refresh(View view) {
        for (CustomAttr attr : customAttrs) {
            // Views never themed have no Integer under the tag and are skipped, so literal
            // backgrounds are left alone.
            Object resId = view.getTag(attr.getTagId());
            if (resId instanceof Integer) {
                // The setters store the same id again, so the tag stays unchanged across
                // refreshes.
                applyCustomAttr(view, attr, (Integer) resId);
            }
        }
    }
}
