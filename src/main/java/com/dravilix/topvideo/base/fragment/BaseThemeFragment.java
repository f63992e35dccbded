package com.dravilix.topvideo.base.fragment;

import android.annotation.SuppressLint;

import io.github.telbevel.theme.ThemeViewEntities;

/**
 * Fragment that holds its theme views and clears them in j().
 */
public class BaseThemeFragment extends BaseFragment {

    private ThemeViewEntities themeViews = new ThemeViewEntities();

    public BaseThemeFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public BaseThemeFragment(String trackId) {
        super(trackId);
    }

    public ThemeViewEntities getThemeViews() {
        return themeViews;
    }

    @Override
    public void j() {
        super.j();

        // Clears after super.j() so registered views do not outlive this call.
        themeViews.clear();
    }
}
