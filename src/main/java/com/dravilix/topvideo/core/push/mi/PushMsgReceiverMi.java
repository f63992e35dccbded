/*
 * Receives MiPush callbacks: pass-through messages go to PushMessageHandler, clicked notifications
 * open the intent built from their content, arrived notifications are reported as shown, and a
 * successful register result triggers the push tag check and the unregister step of whichever
 * provider PushInstance returns for 2. The value 2 is passed to each handler call here, and null
 * messages are skipped.
 */
package com.dravilix.topvideo.core.push.mi;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.push.PushInstance;
import com.dravilix.topvideo.core.push.PushMessageHandler;
import com.dravilix.topvideo.core.push.PushProvider;

import java.util.List;

public class PushMsgReceiverMi extends PushMessageReceiver {
    public static final String TAG = "PushMsgReceiverMi";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, "onReceivePassThroughMessage is called. " + message);
        if (message != null) {
            // The description fills the message-body slot and getContent the extra slot, the same
            // order the JPush receiver uses for its message and extra.
            PushMessageHandler.handlePushMessage(context.getApplicationContext(), 2, message.getMessageId(), message.getTitle(), message.getDescription(), message.getContent());
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageClicked is called. " + message);
        if (message != null) {
            Intent intent = PushMessageHandler.createPushClickIntentByMsgContent(context, 2, message.getContent(), message.getMessageId());
            // The intent comes entirely from PushMessageHandler; this method only launches it with
            // the receiver's context.
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived is called. " + message);
        if (message != null) {
            // The SDK shows arrived notifications itself; only their show stat is sent here.
            PushMessageHandler.statPushShow(context, message.getContent(), 2,message.getMessageId());
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onCommandResult is called. " + message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult myPid: " + android.os.Process.myPid() + " Thread name: " + Thread.currentThread().getName()
                + " context: " + context + " getApplicationContext: " + context.getApplicationContext()
                + " this: " + this  + " message: " + message);
        // Each value is null-guarded, so a null message or empty argument list leaves regId null
        // without throwing; a null command then fails the register check.
        String command = message != null ? message.getCommand() : null;
        List<String> arguments = message != null ? message.getCommandArguments() : null;
        String regId = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message != null && message.getResultCode() == ErrorCode.SUCCESS) {
                Log.d(TAG, "onReceiveRegisterResult success regId : " + regId);
                // Tags are checked before the provider's unregister step, and only after a
                // register result whose code equals ErrorCode.SUCCESS.
                PushInstance.checkUploadPushTags(context.getApplicationContext());
                PushProvider miPush = PushInstance.getPusher(2);
                if (null != miPush) {
                    miPush.unregister(context);
                }
            }
        }
    }
}
