/*
 * Broadcast receiver for JPush intents: once a registration id arrives it asks PushInstance to
 * check and upload push tags, and each custom message is unpacked from the extras and handed to
 * PushMessageHandler with the value 1. Notification received and opened intents, and any other
 * action, are only logged.
 */
package com.dravilix.topvideo.core.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.push.PushInstance;
import com.dravilix.topvideo.core.push.PushMessageHandler;

public class PushMsgReceiverJpush extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent.getAction()
                + " myPid: " + android.os.Process.myPid() + " Thread name: " + Thread.currentThread().getName()
                + " context: " + context + " getApplicationContext: " + context.getApplicationContext()
                + " this: " + this);
        Bundle bundle = intent.getExtras();
        // Every branch reads the extras, so an intent without them is dropped before its action is
        // checked, even a registration one.
        if (bundle == null) {
            return;
        }

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = JPushInterface.getRegistrationID(context);
            Log.d(TAG, "ACTION_REGISTRATION_ID: " + regId );
            // The id is only logged here; the tag check gets the application context rather than
            // the receiver's.
            PushInstance.checkUploadPushTags(context.getApplicationContext());
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.d(TAG, "收到了自定义消息 title: " + title + " type: " + type + " msg: " + msg + " msgId: " + messageId + " extra: " + extra);

            // Arguments go as the value 1, message id, title, message body and the extra string;
            // any bundle value may be null if its key is missing.
            PushMessageHandler.handlePushMessage(context.getApplicationContext(), 1, messageId, title, msg, extra);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // The same fields are read but only logged; notifications are not passed to
            // PushMessageHandler.
            String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.d(TAG, "收到了通知 title: " + title + " type: " + type + " msg: " + msg + " msgId: " + messageId + " extra: " + extra);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
