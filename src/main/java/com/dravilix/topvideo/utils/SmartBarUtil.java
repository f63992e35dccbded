/*
 * Detects a device SmartBar and an action-button height through reflection on platform classes,
 * falling back to a device-name check and to a fixed 48 dp height when the reflected members are
 * missing.
 */
package com.dravilix.topvideo.utils;

import android.content.Context;
import android.os.Build;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;

import java.lang.reflect.Method;

public class SmartBarUtil {
    private static final String TAG = "SmartBarUtil";

    /**
     * check if phone has smartbar
     */
    public static boolean hasSmartBar() {
        boolean hasSmartBar = false;
        try {
            Class<?> c = Class.forName("android.os.Build");
            Method method = c.getMethod("hasSmartBar");
            // Build.hasSmartBar is a static method, so it is invoked with a null receiver.
            hasSmartBar = (Boolean) method.invoke(null);
        } catch (Exception e) {
            Log.w(TAG, e.toString());
            // Reached when the method is absent or the call fails: the device name "mx2" counts as
            // having a SmartBar, while "mx", "m9" and every other name keep the default false.
            if (Build.DEVICE.equals("mx2")) {
                hasSmartBar = true;
            } else if (Build.DEVICE.equals("mx")
                    || Build.DEVICE.equals("m9")) {
                hasSmartBar = false;
            }
        }
        return hasSmartBar;

    }

    /**
     * @param context context
     * @return action button minimum height
     */
    public static int getActionButtonMinHeight(Context context) {
        int height = 0;
        try {
            // Reads the resource id stored in the internal dimen field and converts it to pixels;
            // any failure along the way falls back to 48 dp converted by DisplayUtils.dipToPx.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object object = dimenClass.newInstance();
            int heightResId = Integer.parseInt(dimenClass.getField("mz_action_button_min_height").get(object).toString());
            height = context.getResources().getDimensionPixelSize(heightResId);
        } catch (Exception e) {
            e.printStackTrace();
            height = DisplayUtils.dipToPx(context, 48.0F);
        }
        return height;

    }
}
