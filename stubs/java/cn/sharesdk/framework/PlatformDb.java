// Stand-in for Mob ShareSDK (cn.sharesdk, not served): a platform's stored authorization, kept in
// SharedPreferences.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

import org.json.JSONObject;

public class PlatformDb {
    static final String KEY_TOKEN = "token";
    static final String KEY_USER_ID = "userID";
    static final String KEY_EXPIRES_IN = "expiresIn";

    private final SharedPreferences prefs;

    PlatformDb(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public String getUserId() {
        return prefs.getString(KEY_USER_ID, null);
    }

    public long getExpiresIn() {
        String value = prefs.getString(KEY_EXPIRES_IN, null);
        return value == null ? 0L : Long.parseLong(value);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public String exportData() {
        return new JSONObject(prefs.getAll()).toString();
    }

    void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    void clear() {
        prefs.edit().clear().apply();
    }
}
