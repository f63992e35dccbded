/*
 * Asks ActivityManager for the app's own tasks and reports the root activity class of the first
 * one.
 */
package com.dravilix.base.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * The app's task stack.
 */
public class ActivityUtils {

    /**
     * Class name of the activity at the root of the app's current task; null without a task.
     */
    public static String getBaseActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks needs API 21; a missing service or an empty task list ends in null.
        List<ActivityManager.AppTask> tasks = am != null ? am.getAppTasks() : null;
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        // Only the first task is read, so when the app has several tasks the others are ignored.
        ComponentName base = tasks.get(0).getTaskInfo().baseActivity;
        return base != null ? base.getClassName() : null;
    }
}
