/*
 * Broadcast receiver that, for whatever action it receives, logs the action and the current
 * process id, then runs a new AutoTaskActivator's activate with the given context.
 */
package com.dravilix.topvideo.core.download.service.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravilix.base.utils.Log;

public class ActiveReceiver extends BroadcastReceiver {
    private static final String TAG = "ActiveReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive action: " + intent.getAction()+" myPid: "+android.os.Process.myPid());
            new AutoTaskActivator().activate(context);
    }

}
