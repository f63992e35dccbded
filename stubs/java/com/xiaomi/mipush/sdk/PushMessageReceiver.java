// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served): the app's receiver base. The
// stand-in MiPushClient reaches it by the ACTION_RECEIVE_MESSAGE broadcast; onReceive turns that into the
// callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_TYPE = "mipush_type";
    static final String TYPE_COMMAND = "command";
    static final String TYPE_PASS_THROUGH = "pass_through";
    static final String TYPE_ARRIVED = "notification_arrived";
    static final String TYPE_CLICKED = "notification_clicked";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_ARGUMENTS = "command_arguments";
    static final String EXTRA_RESULT_CODE = "result_code";
    static final String EXTRA_MESSAGE_ID = "message_id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_DESCRIPTION = "description";
    static final String EXTRA_CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_COMMAND.equals(type)) {
            ArrayList<String> args = intent.getStringArrayListExtra(EXTRA_ARGUMENTS);
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
                    args, intent.getLongExtra(EXTRA_RESULT_CODE, ErrorCode.SUCCESS));
            onCommandResult(context, message);
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID),
                intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION),
                intent.getStringExtra(EXTRA_CONTENT));
        if (TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(context, message);
        } else if (TYPE_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if (TYPE_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
