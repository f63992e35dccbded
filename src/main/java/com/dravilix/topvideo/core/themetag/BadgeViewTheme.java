package com.dravilix.topvideo.core.themetag;

import android.view.View;

import com.dravilix.base.widget.BadgeView;
import com.dravilix.topvideo.R;

import io.github.telbevel.theme.c.j;
import io.github.telbevel.theme.g;

/**
 * Theme adapter for BadgeView that adds badge background and badge text colour as themeable
 * attributes on top of those the parent handles.
 */
public class BadgeViewTheme extends j {
    private static final String badgeColorKey = "badge_color";
    private static final String badgeTextColorKey = "badge_textColor";


    @Override
    protected void a() {
        super.a();
        // Each attribute pairs a view tag id with a key string; the tag id is what the apply
        // method matches on.
        a(new io.github.telbevel.theme.b.a(R.id.amt_tag_badge_view_badge_color, badgeColorKey));
        a(new io.github.telbevel.theme.b.a(R.id.amt_tag_badge_view_badge_textColor, badgeTextColorKey));
    }

    @Override
    public void a(View view, io.github.telbevel.theme.b.a customAttr, int resId) {
        // The parent handles its own attributes first; this class only acts on the two badge ids.
        super.a(view, customAttr, resId);
        BadgeView badgeView = (BadgeView) view;
        if (R.id.amt_tag_badge_view_badge_color == customAttr.a()) {
            setBadgeColor(badgeView, resId);
        } else if (R.id.amt_tag_badge_view_badge_textColor == customAttr.a()) {
            setBadgeTextColor(badgeView, resId);
        }
    }

    public void setBadgeColor(BadgeView badgeView, @android.support.annotation.f int badgeBgColorResId) {
        if (badgeView != null) {
            // The resource id is stored in the view tag so the colour can be re-resolved when the
            // theme changes.
            badgeView.setTag(R.id.amt_tag_badge_view_badge_color, badgeBgColorResId);
            // The colour is resolved from the view's own context, so it follows that context's
            // current theme.
            badgeView.setBadgeBackgroundColor(g.a(badgeView.getContext(), badgeBgColorResId));
        }
    }

    public void setBadgeTextColor(BadgeView badgeView, @android.support.annotation.f int textColorResId) {
        if (badgeView != null) {
            badgeView.setTag(R.id.amt_tag_badge_view_badge_textColor, textColorResId);
            badgeView.setTextColor(g.a(badgeView.getContext(), textColorResId));
        }
    }
}
