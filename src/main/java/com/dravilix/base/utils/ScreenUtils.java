package com.dravilix.base.utils;

import android.content.Context;

/**
 * Screen sizes for the player.
 */
public class ScreenUtils {

    private static final float VIDEO_RATIO = 9f / 16f;

    /**
     * The 16:9 height of a video as wide as the screen.
     */
    public static int getVideoHeight(Context context) {
        return (int) (DisplayUtils.getScreenWidth(context) * VIDEO_RATIO);
    }
}
