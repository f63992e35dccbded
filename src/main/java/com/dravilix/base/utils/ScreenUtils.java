package com.dravilix.base.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Screen sizes for the player and the keep-screen-on flag.
 */
public class ScreenUtils {

    private static final float VIDEO_RATIO = 9f / 16f;

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    /**
     * The 16:9 height of a video as wide as the screen.
     */
    public static int getVideoHeight(Context context) {
        return (int) (getScreenWidth(context) * VIDEO_RATIO);
    }

    public static void keepScreenOn(Activity activity) {
        DisplayUtils.keepScreenOn(activity);
    }

    public static void cancelKeepScreenOn(Activity activity) {
        DisplayUtils.clearKeepScreenOn(activity);
    }
}
