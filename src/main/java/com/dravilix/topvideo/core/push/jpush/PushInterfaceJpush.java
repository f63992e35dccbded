/*
 * Push provider backed by JPushInterface: init starts the SDK, sets debug mode from
 * CryptConfig.DEBUG_ENABLED and applies the enabled flag, and the other methods forward to the
 * matching JPush calls. Unregister is empty.
 */
package com.dravilix.topvideo.core.push.jpush;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.push.PushProvider;

public class PushInterfaceJpush implements PushProvider {
    private static final String TAG = "PushInterfaceJpush";

    @Override
    public void init(Context context, boolean enable) {
        JPushInterface.init(context);
        //调试模式
        JPushInterface.setDebugMode(CryptConfig.DEBUG_ENABLED);

        // Runs after the SDK starts, so a false flag stops push straight away.
        setEnabled(context, enable);
    }

    @Override
    public String getRegId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    @Override
    public void unregister(Context context) {
    }

    @Override
    public void setEnabled(Context context, boolean enabled) {
        Log.d(TAG, "setEnable enable: " + enabled);
        // true resumes and false stops push, rather than re-running init.
        if (enabled) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.stopPush(context);
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        // Expects calls from the activity's onResume; onActivityPause pairs with onPause.
        JPushInterface.onResume(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        JPushInterface.onPause(activity);
    }

    @Override
    public void reportPushClick(Context context, String msgId) {
        Log.d(TAG, "statClickNotification context: " + context + " msgId: " + msgId);

        JPushInterface.reportNotificationOpened(context, msgId);
    }
}
