package com.dravilix.topvideo.utils;

import android.content.Context;

/**
 * The ids the server knows this device and user by.
 */
public class UserIdProvider {

    /**
     * The device's uid ({@link DeviceUtils#getUid}).
     */
    public static String getUid(Context context) {
        return DeviceUtils.getUuid(context);
    }
}
