/*
 * Reschedules the next model alarm on any broadcast it receives. The action is only logged, and
 * startActiveTimer's own cancel step keeps repeated broadcasts from stacking alarms.
 */
package com.dravilix.topvideo.core.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravilix.base.utils.Log;

/**
 * 激活监听广播。收到广播时重新安排激活定时器
 */
public class ActiveMonitorReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "ActiveMonitorReceiver";

    @Override
	public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive Action: " + (intent != null ? intent.getAction() : ""));
        ActiveController.startActiveTimer(context);
	}
}
