/*
 * Handles fired alarm broadcasts by mapping the action to notification parameters and showing the
 * notification.
 */
package com.dravilix.topvideo.core.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravilix.base.utils.Log;

/**
 * 闹钟时间到的时候，由系统回调
 */
public class ActiveReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "ActiveReceiver";

    @Override
	public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // A null intent gives a null action, which is mapped to the auto-task parameters like any
        // unrecognised action.
        ActiveNotifyParam param = ActiveController.matchActiveParam(action);
        Log.d(LOG_TAG, "onReceive action: " + action + " param: " + param
                + " myPid: " + android.os.Process.myPid());
        if (param != null) {
            ActiveNotification.showNotification(context, param);
        }
	}

}
