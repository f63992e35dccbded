/*
 * Keeps the function-introduction version the user has already seen in private SharedPreferences;
 * a missing value reads as 0.
 */
package com.dravilix.topvideo.core.launch;

import android.content.Context;
import android.content.SharedPreferences;

public class LaunchPreferences {
    private static final String PREFERENCE_NAME = "LAUNCH_PREFERENCE";
    private static final String KEY_FUNCTION_SHOW_VERSION = "KEY_FUNCTION_SHOW_VERSION";


    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setFunctionShowVersion(Context context, int version) {
        // commit writes synchronously, so the value is stored by the time the call returns.
        getPreferences(context).edit().putInt(KEY_FUNCTION_SHOW_VERSION, version).commit();
    }

    public static int getFunctionShowVersion(Context context) {
        return getPreferences(context).getInt(KEY_FUNCTION_SHOW_VERSION, 0);
    }

}
