/*
 * Persists the serialized last location and its update time in the private SharedPreferences file
 * LOCATION_STORAGE. Each save commits synchronously on the calling thread. Loads return null or 0
 * when nothing has been stored.
 */
package com.dravilix.topvideo.core.location;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationStorage {
    private static final String TAG = "LocationStorage";

    private static final String PREFS_NAME = "LOCATION_STORAGE";
    private static final String KEY_LOCATION_CACHE = "KEY_LOC_CACHE";
    private static final String KEY_UPDATE_TIME = "KEY_LOC_UPDATE_TIME";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveLocationCache(Context context, String loc) {
        // commit writes before returning, and its boolean result is ignored.
        getPreferences(context).edit().putString(KEY_LOCATION_CACHE, loc).commit();
    }

    public static String loadLocationCache(Context context) {
        return getPreferences(context).getString(KEY_LOCATION_CACHE, null);
    }

    public static void saveUpdateTime(Context context, long time) {
        getPreferences(context).edit().putLong(KEY_UPDATE_TIME, time).commit();
    }

    public static long loadUpdateTime(Context context) {
        // Returns 0 when unset, which LocationHelper treats as an expired update time.
        return getPreferences(context).getLong(KEY_UPDATE_TIME, 0);
    }
}
