/*
 * Tracks the device battery as a percentage and a charging status for the whole process through a
 * single lazily created receiver. getInstance builds that receiver, and its constructor registers
 * it for battery-change broadcasts. Each broadcast then updates two volatile fields through
 * onReceive, and getLevel and getStatus read those fields. release unregisters the receiver and
 * clears the instance, so the next getInstance call registers a new one.
 */
package com.dravilix.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryHelper extends BroadcastReceiver {

    public static final int STATUS_UNKNOWN = BatteryManager.BATTERY_STATUS_UNKNOWN;
    public static final int STATUS_CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    public static final int STATUS_DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    public static final int STATUS_NOT_CHARGING = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
    public static final int STATUS_FULL = BatteryManager.BATTERY_STATUS_FULL;

    private static final String TAG = "BatteryHelper";

    private static BatteryHelper instance;

    /**
     * The receiver is registered on this context, and unregister must be called on the same one.
     */
    private Context context;

    /**
     * Both fields read 0 until the first broadcast is handled; volatile lets callers on other
     * threads see the latest values.
     */
    private volatile int level;
    private volatile int status;

    /**
     * The context argument is used only when the instance is first created; later calls ignore it.
     */
    public static BatteryHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new BatteryHelper(context);
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.unregister();
            instance = null;
        }
    }

    private BatteryHelper(Context context) {
        this.context = context;
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void unregister() {
        context.unregisterReceiver(this);
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 当前电池电量
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // 电池最大值
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, STATUS_UNKNOWN);
        // A zero or negative scale would divide by zero, so level is left unscaled; for example
        // raw 45 with scale 50 gives 90, and raw 45 with scale 100 stays 45.
        if (scale > 0) {
            level = (level * 100) / scale;
        }
        Log.d(TAG, "onReceive level: " + level + " scale: " + scale + " status: " + status);

        this.level = level;
        this.status = status;
    }
}
