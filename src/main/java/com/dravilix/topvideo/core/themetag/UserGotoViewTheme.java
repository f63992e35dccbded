/*
 * Theme handler for UserGotoView's drawable. One attribute is registered under its tag id;
 * applying it records the drawable resource id on the view and sets the icon resolved through
 * ThemeUtils.
 */
package com.dravilix.topvideo.core.themetag;

import android.view.View;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.user.view.UserGotoView;

import io.github.telbevel.theme.widget.ViewThemeHandler;
import io.github.telbevel.theme.ThemeUtils;

public class UserGotoViewTheme extends ViewThemeHandler {
    private static final String drawableKey = "drawable";

    @Override
    protected void onRegisterCustomAttrs() {
        super.onRegisterCustomAttrs();
        registerCustomAttr(new io.github.telbevel.theme.attr.CustomAttr(R.id.amt_tag_user_go_to_view_drawable, drawableKey));
    }

    @Override
    public void applyCustomAttr(View view, io.github.telbevel.theme.attr.CustomAttr customAttr, int resId) {
        super.applyCustomAttr(view, customAttr, resId);
        // The cast is unconditional, so the view must be a UserGotoView.
        UserGotoView userGotoView = (UserGotoView) view;
        if (R.id.amt_tag_user_go_to_view_drawable == customAttr.getTagId()) {
            setIcon(userGotoView, resId);
        }
    }

    public void setIcon(UserGotoView userGotoView, int icon) {
        // A null view is ignored; otherwise the tag is written before the icon is set.
        if (userGotoView != null) {
            userGotoView.setTag(R.id.amt_tag_user_go_to_view_drawable, icon);
            // Unlike the colour setters, this one resolves the id with ThemeUtils.getDrawable; the tag still stores
            // the raw drawable id.
            userGotoView.setIcon(ThemeUtils.getDrawable(userGotoView.getContext(), icon));
        }
    }
}
