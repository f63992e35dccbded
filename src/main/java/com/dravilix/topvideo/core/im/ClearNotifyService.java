/*
 * Clears a notification by id: when the start intent carries a positive id, the service briefly
 * enters the foreground under that id with an empty notification, then stops itself. onDestroy
 * calls stopForeground(true), which removes that foreground notification.
 */
package com.dravilix.topvideo.core.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.utils.NotificationUtil;

public class ClearNotifyService extends Service {

    private static final String TAG = "ClearNotifyService";

    public static final String EXTRA_NOTIFY_ID = "notify_id";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int notifyId = intent.getIntExtra(EXTRA_NOTIFY_ID, -1);
        Log.i(TAG, "Clear notifyId:" + notifyId);
        // -1 is the default when the extra is absent, so a missing id, or any id of zero or below,
        // skips the foreground step and the service only stops.
        if (notifyId > 0) {
            startForeground(notifyId, NotificationUtil.createEmptyNotification(this));
        }

        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        Log.i(TAG, "onDestroy.");
        super.onDestroy();
    }
}
