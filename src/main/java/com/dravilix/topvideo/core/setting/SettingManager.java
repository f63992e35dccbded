/*
 * Writes one boolean into the shared preferences file SettingConstants.PREFERENCES_NAME under
 * login_status_changed. apply saves it asynchronously, so the call returns before the write
 * reaches disk.
 */
package com.dravilix.topvideo.core.setting;

import android.content.Context;

/**
 * Settings of the comment panel kept beside those of {@link SettingHelper}.
 */
public class SettingManager {

    private static final String LOGIN_STATUS_CHANGED = "login_status_changed";

    /**
     * Marks that the login changed while a comment panel could not follow it.
     */
    public static void setLoginStatusChanged(Context context, boolean changed) {
        context.getSharedPreferences(SettingConstants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(LOGIN_STATUS_CHANGED, changed).apply();
    }
}
