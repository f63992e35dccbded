/*
 * Handles a tap on a message notification. For the MESSAGE_NOTIFICATION action it opens the target
 * built from the message URL and clears every notification. It then clears the unread state for
 * the message type and records a "dealt" stat event. For any other action it only logs the extras.
 */
package com.dravilix.topvideo.core.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.notice.MessageStateManager;
import com.dravilix.topvideo.utils.NotificationUtil;
import com.dravilix.topvideo.utils.SchemeHandler;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive action:" + intent.getAction());
        // Captured in seconds before any work is done, so the stat event carries the time of the
        // tap.
        long delTime = System.currentTimeMillis() / 1000;
        String msgid = intent.getStringExtra("message_id");
        // Is -1 when the extra is absent, and is still passed on as the string "-1".
        int msgType = intent.getIntExtra("message_type", -1);
        String msgUrl = intent.getStringExtra("message_url");
        Log.i(TAG, "onReceive messageId:" + msgid + ", messageType:" + msgType + ", url:" + msgUrl);
        if ("com.dravilix.topvideo.MESSAGE_NOTIFICATION".equals(intent.getAction())) {
            try {
                Intent nextIntent = SchemeHandler.createIntent(context, msgUrl);
                nextIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Needed because a broadcast receiver's context has no activity task to start
                // into.
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(nextIntent);
                NotificationUtil.cancelAllNotifications(context);
                MessageStateManager.getInstance(context).clearUnread(String.valueOf(msgType));
                reportMessageDealt(context, msgid, msgType, true, delTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void reportMessageDealt(Context context, String msgId, int msgType, boolean deal, long delTime) {
    	Log.i(TAG, "statDealMessage id:" + msgId + ", type:" + msgType);
    	// deal maps to 1 when true and 2 when false; the only caller shown always passes true.
    	StatEventFactory.triggerMsgDealEvent(context, msgId, String.valueOf(msgType), deal ? 1 : 2, delTime);
    }
}
