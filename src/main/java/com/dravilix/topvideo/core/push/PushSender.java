/*
 * Builds the click intent with the message id and extra, then hands it with the title, content and
 * picture to NotificationUtil. Each call gets a new random notification id.
 */
package com.dravilix.topvideo.core.push;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.dravilix.topvideo.ui.push.PushMsgFakePlayActivity;
import com.dravilix.topvideo.utils.NotificationUtil;

import java.util.Random;

/**
 * Shows a push message as the app's own notification; a click opens PushMsgFakePlayActivity
 * with the message id and its extra ("push_msg_id", "push_msg_extra_info").
 */
public class PushSender {

    public void showPush(Context context, String msgId, String title, String content, String imageUrl,
                         Parcelable extra) {
        Intent intent = new Intent(context, PushMsgFakePlayActivity.class);
        intent.putExtra("push_msg_id", msgId);
        intent.putExtra("push_msg_extra_info", extra);
        // NEW_TASK lets the activity be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A random id per push makes each one a separate notification in most cases; two equal ids
        // could still make the later one take the earlier one's place.
        NotificationUtil.NotificationBuilder builder = new NotificationUtil.NotificationBuilder()
                .setTitle(title)
                .setContent(content)
                .setImageUrl(imageUrl)
                .setNotificationId(new Random().nextInt());
        NotificationUtil.showNotification(context, intent, builder);
    }
}
