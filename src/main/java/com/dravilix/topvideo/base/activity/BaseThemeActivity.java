/*
 * Sets a day and night theme pair on the activity before the base onCreate runs, and keeps a set
 * of theme views that is cleared on destroy. applyTheme first lets setDeleteListener, which
 * subclasses may override, pass the two styles to the delegate, then applies them. An
 * IllegalStateException there is only printed, so creation goes on.
 */
package com.dravilix.topvideo.base.activity;

import android.os.Bundle;

import com.dravilix.topvideo.R;

import io.github.telbevel.theme.ThemeViewEntities;
import io.github.telbevel.theme.ActivityTheme;

public class BaseThemeActivity extends BaseTrackActivity {

    private ActivityTheme themeDelegate = new ActivityTheme(this);

    private ThemeViewEntities themeViews = new ThemeViewEntities();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is set before any base class onCreate builds
        // views.
        applyTheme();

        super.onCreate(savedInstanceState);
    }

    private void applyTheme() {
        try {
            setDeleteListener(themeDelegate);
            themeDelegate.applyTheme();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    protected void setDeleteListener(ActivityTheme delegate) {
        delegate.setThemes(new int[]{R.style.TopvAppDayTheme, R.style.TopvAppNightTheme});
    }

    public ThemeViewEntities getThemeViews() {
        return themeViews;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null check keeps a second onDestroy from calling release() on a released delegate.
        if (themeDelegate != null) {
            themeDelegate.release();
            themeDelegate = null;
        }

        themeViews.clear();
    }

}
