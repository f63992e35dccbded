package com.dravilix.base.utils;

import android.content.Intent;
import android.provider.Settings;

/**
 * Intents for the system settings screens.
 */
public class IntentUtils {

    public static Intent getNetworkSettingIntent() {
        return new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getSettingsIntent() {
        return new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
