/*
 * Keeps one last-timestamp value per category id in a private SharedPreferences file. Both methods
 * get the file through getPreferences and build the key from the id. A null context makes saving
 * do nothing and makes reading return 0.
 */
package com.dravilix.topvideo.core.video.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.base.utils.Log;

/**
 * 视频信息的本地存储类
 */
public class TimestampStorage {
    private static final String LOG_TAG = "TopVideoStorage";
    private static final String PREFS_NAME = "TOP_VIDEO_STORAGE";
    /**
     * %d takes the category id, so id 12 gives KEY_LAST_TIMESTAMP_12 and each id has its own key.
     */
    private static final String KEY_FORMAT = "KEY_LAST_TIMESTAMP_%d";

    private static SharedPreferences getPreferences(Context context) {
        // Returns null for a null context; both callers check for null before use.
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    public static void saveLastTimestamp(Context context, int categoryId, long timestamp) {
        SharedPreferences sp = getPreferences(context);
        if(sp != null) {
            String key = String.format(KEY_FORMAT, categoryId);
            Log.d(LOG_TAG, "saveLastTimestamp key: " + key);
            // commit writes to storage synchronously before returning, and its boolean result is
            // ignored.
            sp.edit().putLong(key, timestamp).commit();
        }
    }

    public static long getLastTimestamp(Context context, int categoryId) {
        // 0 is returned for a null context and for a category that was never saved.
        long timestamp = 0L;
        SharedPreferences sp = getPreferences(context);
        if(sp != null) {
            String key = String.format(KEY_FORMAT, categoryId);
            Log.d(LOG_TAG, "saveLastTimestamp key: " + key);
            timestamp = sp.getLong(key, timestamp);
        }
        return timestamp;
    }
}
