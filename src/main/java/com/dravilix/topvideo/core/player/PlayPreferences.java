/*
 * Static accessors for four boolean playback preferences kept in the "topv_play_preference" store:
 * auto play, small-screen play, first play on Wi-Fi and play on mobile data. When a key is unset,
 * the getters return false for auto play and mobile-data play, and true for small-screen play and
 * first play on Wi-Fi.
 */
package com.dravilix.topvideo.core.player;

import android.content.Context;

import com.dravilix.base.utils.PreferenceStore;

public class PlayPreferences {
    private static final String PREF_NAME = "topv_play_preference";
    private static final String FIRST_PLAY_ON_WIFI_KEY = "first_play_on_wifi";
    private static final String AUTO_PLAY_KEY = "auto_play";
    private static final String SMALL_SCREEN_PLAY_KEY = "small_screen_play";
    private static final String PLAY_ON_DATA_FLOW_KEY = "play_on_data_flow";

    /**
     * Builds a new PreferenceStore on every call, so this class caches nothing between reads and
     * writes.
     */
    private static PreferenceStore getPreferences(Context context) {
        return new PreferenceStore(context, PREF_NAME);
    }

    public static boolean isAutoPlay(Context context) {
        return getPreferences(context).getBoolean(AUTO_PLAY_KEY, false);
    }

    public static void setAutoPlay(Context context, boolean autoPlay) {
        getPreferences(context).putBoolean(AUTO_PLAY_KEY, autoPlay);
    }

    public static boolean isSmallScreenPlay(Context context) {
        return getPreferences(context).getBoolean(SMALL_SCREEN_PLAY_KEY, true);
    }

    public static void setSmallScreenPlay(Context context, boolean isSmallScreenPlay) {
        getPreferences(context).putBoolean(SMALL_SCREEN_PLAY_KEY, isSmallScreenPlay);
    }

    public static boolean isFirstPlayOnWifi(Context context) {
        return getPreferences(context).getBoolean(FIRST_PLAY_ON_WIFI_KEY, true);
    }

    public static void setFirstPlayOnWifi(Context context, boolean firstPlayOnWifi) {
        getPreferences(context).putBoolean(FIRST_PLAY_ON_WIFI_KEY, firstPlayOnWifi);
    }

    public static boolean isPlayOnDataFlow(Context context) {
        return getPreferences(context).getBoolean(PLAY_ON_DATA_FLOW_KEY, false);
    }

    public static void setPlayOnDataFlow(Context context, boolean playOnDataFlow) {
        getPreferences(context).putBoolean(PLAY_ON_DATA_FLOW_KEY, playOnDataFlow);
    }
}
