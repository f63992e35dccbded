/*
 * Checks whether the app's main process is in the foreground by scanning the running processes
 * that ActivityManager reports.
 */
package com.dravilix.base.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * State of the app's process.
 */
public class AppUtils {

    /**
     * Whether the app's process is what the user sees now.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Matches the process named exactly like the package, so processes with a suffix such
            // as :remote are never checked.
            if (packageName.equals(info.processName)) {
                // Only IMPORTANCE_FOREGROUND counts; a visible but unfocused state or a
                // foreground-service state returns false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
