/*
 * Remembers the md values of recently created automatic tasks in a private SharedPreferences file
 * used as a 100-slot ring, with slots keyed "0" to "99" and the next slot held under
 * KEY_SAVE_INDEX.
 */
package com.dravilix.topvideo.core.download.service.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.base.utils.Log;

import java.util.Map;

public class AutoTaskHistoryStore {

    private static final String TAG = "AutoTaskHistoryPreference";

    private static final int MAX_HISTORY_SIZE = 100;

    private static final String PREFERENCE_NAME = "AUTO_TASK_HISTORY_PREFERENCE";

    private static final String KEY_SAVE_INDEX = "KEY_SAVE_INDEX";

    private SharedPreferences preferences;

    public AutoTaskHistoryStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void saveCreatedTask(String md) {
        int saveIndex = preferences.getInt(KEY_SAVE_INDEX, 0);
        preferences.edit().putString(String.valueOf(saveIndex), md).commit();
        // Wraps so that the oldest entry gets overwritten: after slot 99 is written, the index
        // goes back to 0.
        int newIndex = (saveIndex + 1) % MAX_HISTORY_SIZE;
        Log.d(TAG, "saveCreatedTask index: " + saveIndex + " newIndex: " + newIndex + " md: " + md);
        preferences.edit().putInt(KEY_SAVE_INDEX, newIndex).commit();
    }

    public boolean containsTask(String md) {
        // Scans every stored value, so a lookup is linear in the size of the history.
        Map<String, ?> datas = preferences.getAll();
        return datas != null && datas.containsValue(md);
    }
}
