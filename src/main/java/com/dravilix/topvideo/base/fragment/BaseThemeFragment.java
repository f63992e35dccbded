package com.dravilix.topvideo.base.fragment;

import android.annotation.SuppressLint;

import io.github.telbevel.theme.ThemeViewEntities;

/**
 * Fragment that holds its theme views and clears them in onDestroyView().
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
    public void onDestroyView() {
        super.onDestroyView();

        // Clears after super.onDestroyView() so registered views do not outlive this call.
        themeViews.clear();
    }
}
