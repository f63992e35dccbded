// Stand-in for the Huawei push agent 2.x (com.huawei.android.pushagent, not served): the app's receiver
// base; onReceive turns the stand-in PushManager's broadcasts into onToken / onPushMsg / onEvent.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends BroadcastReceiver {
    private static final String TAG = "PushEventReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if (PushReceiver.ACTION_TOKEN.equals(action)) {
            onToken(context, extras.getString(PushReceiver.EXTRA_TOKEN), extras);
        } else if (PushReceiver.ACTION_PUSH_MESSAGE.equals(action)) {
            byte[] msg = extras.getByteArray(PushReceiver.EXTRA_MESSAGE);
            onPushMsg(context, msg != null ? msg : new byte[0], extras);
        } else if (PushReceiver.ACTION_EVENT.equals(action)) {
            String event = extras.getString(PushReceiver.EXTRA_EVENT);
            if (event != null) {
                onEvent(context, PushReceiver.Event.valueOf(event), extras);
            }
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Log.d(TAG, "onEvent " + event);
    }
}
