package com.dravilix.topvideo.core.setting;

import android.content.Context;

/**
 * Older name of the settings entry points used by some screens; the values are the ones
 * {@link SettingHelper} keeps.
 */
public class SettingManager {

    private static final String LOGIN_STATUS_CHANGED = "login_status_changed";

    public static boolean isShowRecordGuide(Context context) {
        return SettingHelper.isNeedShowRecordGuide(context);
    }

    public static void setShowRecordGuide(Context context, boolean show) {
        SettingHelper.setNeedShowRecordGuide(context, show);
    }

    public static void setSyncWeibo(Context context, boolean sync) {
        SettingHelper.setCommentSyncWeibo(context, sync);
    }

    /**
     * Marks that the login changed while a comment panel could not follow it.
     */
    public static void setLoginStatusChanged(Context context, boolean changed) {
        context.getSharedPreferences(SettingConstants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(LOGIN_STATUS_CHANGED, changed).apply();
    }
}
