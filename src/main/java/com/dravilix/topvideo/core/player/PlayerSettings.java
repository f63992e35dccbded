/*
 * Static accessors for two player settings held in separate private SharedPreferences files.
 * Screen brightness is stored in "PlayerSettingPreference", and the flag for showing the guide in
 * "SP_NAME_FSP". Each call looks up its file by name.
 */
package com.dravilix.topvideo.core.player;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerSettings {
    private static final String PREF_NAME = "PlayerSettingPreference";
    private static final String FSP_PREF_NAME = "SP_NAME_FSP";
    private static final String KEY_GUIDE_NEED_SHOW = "KEY_GUIDE_NEED_SHOW";
    private static final String KEY_SCREEN_BRIGHTNESS = "TYPE_SCREEN_BRIGHTNESS";

    private static SharedPreferences getSettingPreferences(Context context){
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getFspPreferences(Context context){
        return context.getSharedPreferences(FSP_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static float getScreenBrightness(Context context){
        // Returns 0 when no brightness has been saved yet.
        return getSettingPreferences(context).getFloat(KEY_SCREEN_BRIGHTNESS, 0);
    }

    public static void setScreenBrightness(Context context, float brightness){
        // commit() writes synchronously on the calling thread, and its success result is
        // discarded; setGuideNeedShow does the same.
        getSettingPreferences(context).edit().putFloat(KEY_SCREEN_BRIGHTNESS, brightness).commit();
    }

    public static boolean isGuideNeedShow(Context context){
        return getFspPreferences(context).getBoolean(KEY_GUIDE_NEED_SHOW, true);
    }

    public static void setGuideNeedShow(Context context, boolean isGuideNeedShow){
        getFspPreferences(context).edit().putBoolean(KEY_GUIDE_NEED_SHOW, isGuideNeedShow).commit();
    }
}
