/*
 * Schedules a repeating alarm that sends the given intent to start a service about once a minute.
 * The first alarm fires one interval after the call.
 */
package com.dravilix.monitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.os.SystemClock;

import com.dravilix.base.utils.Log;

import android.content.Intent;

/**
 * Keeps a service running: an alarm starts it again with the given intent at a fixed interval,
 * so a service the system killed comes back.
 */
public class ServiceMonitor {
    private static final String TAG = "ServiceMonitor";

    private static final long INTERVAL_MS = 60 * 1000;

    public static void monitor(Service service, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes a second call with an equal intent reuse
        // the same PendingIntent, which replaces the earlier alarm instead of adding another.
        // FLAG_IMMUTABLE stops the sender from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getService(service.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device, and inexact repeating lets the system shift
        // alarms to batch them, so 60 seconds is a target, not a guarantee.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + INTERVAL_MS, INTERVAL_MS, pendingIntent);
        Log.i(TAG, "monitor " + intent.getComponent());
    }
}
