package com.dravilix.topvideo.base.activity;

import android.os.Bundle;

import com.dravilix.topvideo.R;

import io.github.telbevel.theme.ThemeViewEntities;
import io.github.telbevel.theme.a_2;

/**
 * Base activity that registers day and night themes with the theme delegate before the framework
 * creates the activity.
 */
public class BaseThemeActivity extends BaseTrackActivity {

    private a_2 themeDelegate = new a_2(this);

    private ThemeViewEntities themeViews = new ThemeViewEntities();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is set before any view is inflated.
        applyTheme();

        super.onCreate(savedInstanceState);
    }

    private void applyTheme() {
        try {
            setDeleteListener(themeDelegate);
            themeDelegate.a();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the two theme styles, day first and night second; subclasses can override this to
     * register other styles.
     */
    protected void setDeleteListener(a_2 delegate) {
        delegate.a(new int[]{R.style.TopvAppDayTheme, R.style.TopvAppNightTheme});
    }

    public ThemeViewEntities getThemeViews() {
        return themeViews;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null check keeps a second onDestroy from calling b() on a released delegate.
        if (themeDelegate != null) {
            themeDelegate.b();
            themeDelegate = null;
        }

        themeViews.clear();
    }

}
