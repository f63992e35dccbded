package com.dravilix.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file. putX writes in the background (apply), putX2 writes at once
 * (commit) and reports whether it was written.
 */
public class PreferenceStore {

    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean putBoolean2(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean putInt2(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean putLong2(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean putString2(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}
