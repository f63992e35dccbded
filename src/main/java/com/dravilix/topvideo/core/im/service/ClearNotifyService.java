package com.dravilix.topvideo.core.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.utils.NotificationUtil;

/**
 * 清除前台通知
 */

public class ClearNotifyService extends Service {
    private static final String TAG = "ClearNotifyService";
    public static final String NOTIFY_ID = "notify_id";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notify id defaults to -1 when the extra is missing, so no foreground call is made.
        int notifyId = intent.getIntExtra(NOTIFY_ID, -1);
        Log.i(TAG, "Clear notifyId:" + notifyId);
        if (notifyId > 0) {
            try {
                // Taking the same foreground notification id, and then stopping and removing it in
                // onDestroy, clears the notification that IMService posted.
                startForeground(notifyId, NotificationUtil.createEmptyNotification(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The service stops at once after every start command.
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
