package com.dravilix.recorder.util;

import android.os.Build;

/**
 * Platform features the recorder depends on, by API level.
 */
public class DeviceSupport {

    /**
     * Since API 11 a SurfaceView picks its buffer type itself.
     */
    public static boolean hasAutoSurfaceType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Camera focus areas exist since API 14.
     */
    public static boolean supportsFocusAreas() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
