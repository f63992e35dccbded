package com.dravilix.topvideo.core.themetag;

import android.view.View;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.user.view.UserGotoView;

import io.github.telbevel.theme.c.l;
import io.github.telbevel.theme.g;

/**
 * Theme adapter for UserGotoView that makes its icon drawable themeable.
 */
public class UserGotoViewTheme extends l {
    private static final String drawableKey = "drawable";

    @Override
    protected void a() {
        super.a();
        a(new io.github.telbevel.theme.b.a(R.id.amt_tag_user_go_to_view_drawable, drawableKey));
    }

    @Override
    public void a(View view, io.github.telbevel.theme.b.a customAttr, int resId) {
        super.a(view, customAttr, resId);
        UserGotoView userGotoView = (UserGotoView) view;
        if (R.id.amt_tag_user_go_to_view_drawable == customAttr.a()) {
            // Here the resource id refers to a drawable, not a colour, so it goes to setIcon.
            setIcon(userGotoView, resId);
        }
    }

    public void setIcon(UserGotoView userGotoView, int icon) {
        if (userGotoView != null) {
            userGotoView.setTag(R.id.amt_tag_user_go_to_view_drawable, icon);
            // Unlike the colour setters, this one resolves the id with g.c; the tag still stores
            // the raw drawable id.
            userGotoView.setIcon(g.c(userGotoView.getContext(), icon));
        }
    }
}
