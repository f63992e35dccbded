/*
 * Wakes the download service when the alarm fires by getting the TaskServiceProxy singleton, which
 * binds the service. The returned instance is not used, because getting it is the whole effect.
 */
package com.dravilix.topvideo.core.download.service.auto;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;

/**
 * Run by the ACTIVE_APP_AUTO_TASK alarm: binds the download service, whose onBind lets the auto
 * task manager check and refill the preloaded tasks as on an app launch.
 */
public class AutoTaskActivator {
    private static final String TAG = "AutoTaskActivator";

    public void activate(Context context) {
        Log.d(TAG, "activate");
        // A receiver's context may not bind, so the binding goes through the application.
        TaskServiceProxy.getInstance(context.getApplicationContext());
    }
}
