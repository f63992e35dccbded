/*
 * Theme handler for BadgeView that registers two custom attributes, badge background colour and
 * badge text colour, each under its own tag id. applyCustomAttr routes an incoming attribute to
 * the setter for that tag id. Each setter records the colour resource id on the view under the
 * same tag id and applies the colour resolved through ThemeUtils.
 */
package com.dravilix.topvideo.core.themetag;

import android.view.View;

import com.dravilix.base.widget.BadgeView;
import com.dravilix.topvideo.R;

import io.github.telbevel.theme.widget.TextViewThemeHandler;
import io.github.telbevel.theme.ThemeUtils;

public class BadgeViewTheme extends TextViewThemeHandler {
    /**
     * Attribute names, each paired with its tag id in onRegisterCustomAttrs.
     */
    private static final String badgeColorKey = "badge_color";
    private static final String badgeTextColorKey = "badge_textColor";


    @Override
    protected void onRegisterCustomAttrs() {
        super.onRegisterCustomAttrs();
        registerCustomAttr(new io.github.telbevel.theme.attr.CustomAttr(R.id.amt_tag_badge_view_badge_color, badgeColorKey));
        registerCustomAttr(new io.github.telbevel.theme.attr.CustomAttr(R.id.amt_tag_badge_view_badge_textColor, badgeTextColorKey));
    }

    @Override
    public void applyCustomAttr(View view, io.github.telbevel.theme.attr.CustomAttr customAttr, int resId) {
        super.applyCustomAttr(view, customAttr, resId);
        // The cast is unconditional, so this handler must only receive BadgeView instances; other
        // tag ids match no branch after the parent call.
        BadgeView badgeView = (BadgeView) view;
        if (R.id.amt_tag_badge_view_badge_color == customAttr.getTagId()) {
            setBadgeColor(badgeView, resId);
        } else if (R.id.amt_tag_badge_view_badge_textColor == customAttr.getTagId()) {
            setBadgeTextColor(badgeView, resId);
        }
    }

    public void setBadgeColor(BadgeView badgeView, @android.support.annotation.ColorRes int badgeBgColorResId) {
        if (badgeView != null) {
            badgeView.setTag(R.id.amt_tag_badge_view_badge_color, badgeBgColorResId);
            badgeView.setBadgeBackgroundColor(ThemeUtils.getColor(badgeView.getContext(), badgeBgColorResId));
        }
    }

    public void setBadgeTextColor(BadgeView badgeView, @android.support.annotation.ColorRes int textColorResId) {
        if (badgeView != null) {
            badgeView.setTag(R.id.amt_tag_badge_view_badge_textColor, textColorResId);
            badgeView.setTextColor(ThemeUtils.getColor(badgeView.getContext(), textColorResId));
        }
    }
}
