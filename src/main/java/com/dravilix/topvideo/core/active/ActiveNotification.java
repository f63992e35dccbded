/*
 * Turns an ActiveNotifyParam into a status-bar notification that opens LaunchActivity, then
 * records a message-received stat event under the same message id.
 */
package com.dravilix.topvideo.core.active;

import android.content.Context;
import android.content.Intent;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.ui.launch.activity.LaunchActivity;
import com.dravilix.topvideo.utils.NotificationUtil;

import java.util.Random;

public class ActiveNotification {

    private static final String TAG = "ActiveNotification";

    /**
     * 显示激活的系统状态栏通知
     *
     * @param context
     * @param param ActiveNotifyParam 参数
     */
    public static void showNotification(Context context, ActiveNotifyParam param) {
        Log.d(TAG, "showNotification context: " + context + " param: " + param);
        // If either argument is null, both the notification and the stat event are skipped.
        if (context == null || param == null) {
            return;
        }
        Intent intent = new Intent(context, LaunchActivity.class);
        // The launch intent carries the type code as the push message id, with push way 0.
        intent.putExtra("push_msg_id", param.msgId);
        intent.putExtra("push_way", 0);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        NotificationUtil.showNotification(context, intent, new NotificationUtil.NotificationBuilder()
                .setTitle(context.getString(R.string.app_name))
                .setContent(context.getString(param.notifyMsgResId))
                .setNotificationId(new Random().nextInt()));

        StatEventFactory.triggerMsgReceiveEvent(context,
                param.msgId, "bd", 1, System.currentTimeMillis() / 1000);
    }
}
