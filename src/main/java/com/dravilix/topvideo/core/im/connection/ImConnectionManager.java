/*
 * Passes the app's foreground state to the IM dispatchers. A single call switches notifications
 * for all of them: suspended true turns them on and false turns them off.
 */
package com.dravilix.topvideo.core.im.connection;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.im.dispatch.DispatcherManager;

/**
 * Follows whether the app is in front. While it is suspended (in the background or without any
 * activity) incoming IM messages are announced as notifications; in front they are not.
 */
public class ImConnectionManager {
    private static final String TAG = "ImConnectionManager";

    public static void setSuspended(boolean suspended) {
        Log.d(TAG, "setSuspended " + suspended);
        DispatcherManager.setShowNotificationForAll(suspended);
    }
}
