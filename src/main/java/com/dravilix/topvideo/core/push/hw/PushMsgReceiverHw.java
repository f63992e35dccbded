/*
 * Receives push agent callbacks: a new token is stored in PushTagStorage for
 * PushInterfaceHw.getRegId, pass-through bytes are decoded and logged, notification open and
 * button events dismiss the tapped notification, and plugin report results are logged. Each event
 * is passed on to the superclass handler after this local handling.
 */
package com.dravilix.topvideo.core.push.hw;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.push.PushTagStorage;

public class PushMsgReceiverHw extends PushEventReceiver {
    public static final String TAG = "PushMsgReceiverHw";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        Log.d(TAG, "onToken belongId: " + belongId + " token: " + token
                + " myPid: " + android.os.Process.myPid() + " Thread name: " + Thread.currentThread().getName()
                + " context: " + context + " getApplicationContext: " + context.getApplicationContext()
                + " this: " + this);
        PushTagStorage.saveHwToken(context,token);
    }

    @Override
    public boolean onPushMsg(final Context context, byte[] msg, Bundle bundle) {
        try {
            // Bytes are read as UTF-8; any exception, including one from a null array, is caught
            // and printed, and false is still returned.
            String content = new String(msg, "UTF-8");
            Log.d(TAG, "onPushMsg pushMsg: " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Log.d(TAG, "onEvent: " + event);

        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // pushNotifyId defaults to 0 when absent, and 0 is skipped so cancel is only called
            // with a real id.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");
            Log.d(TAG, "收到通知附加消息： " + content);
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            final int TO_LBS = 1;
            final int TO_TAG = 2;
            // reportType 1 labels an LBS result and 2 a TAG result; any other value, including the
            // -1 default, logs with an empty label, e.g. type 2 and success true logs "TAG report
            // result :true".
            int type = extras.getInt("reportType", -1);
            boolean isReportSuccess = extras.getBoolean("isReportSuccess", false);
            String reportTypeStr = "";
            if (TO_LBS == type) {
                reportTypeStr = "LBS report result :";
            } else if (TO_TAG == type) {
                reportTypeStr = "TAG report result :";
            }
            Log.d(TAG, reportTypeStr + isReportSuccess);
        }
        // Runs after the branches for every event type, so the base class still sees each event.
        super.onEvent(context, event, extras);
    }
}
