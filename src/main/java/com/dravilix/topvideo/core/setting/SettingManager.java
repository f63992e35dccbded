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

    public static void setUserTypeSelected(Context context, boolean selected) {
        SettingHelper.setUserTypeSelected(context, selected);
    }

    /**
     * Whether the local category database still has to be synced with the server's categories.
     */
    public static void setSyncCategoryDb(Context context, boolean sync) {
        SettingHelper.setServerCategoryUpdate(context, sync);
    }

    public static void setSyncWeibo(Context context, boolean sync) {
        SettingHelper.setCommentSyncWeibo(context, sync);
    }

    public static boolean isHomeCategoryEdited(Context context) {
        return SettingHelper.isHomeCategoryEdited(context);
    }

    /**
     * Marks that the login changed while a comment panel could not follow it.
     */
    public static void setLoginStatusChanged(Context context, boolean changed) {
        context.getSharedPreferences(SettingConstants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(LOGIN_STATUS_CHANGED, changed).apply();
    }
}
