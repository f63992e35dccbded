/*
 * Push provider built on the Huawei push agent's PushManager: init asks for a token and then
 * applies the enabled flag, and the registration id is the token that PushMsgReceiverHw.onToken
 * saved in PushTagStorage. Unregister, the activity lifecycle hooks and click reporting only log.
 */
package com.dravilix.topvideo.core.push.hw;

import android.app.Activity;
import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.push.PushTagStorage;
import com.dravilix.topvideo.core.push.PushProvider;

public class PushInterfaceHw implements PushProvider {
    public static final String TAG = "PushInterfaceHw";

    @Override
    public void init(Context context, boolean isEnable) {
        Log.d(TAG, "init enable: " + isEnable);
        // The token is not returned here; getRegId reads whatever onToken last stored.
        PushManager.requestToken(context);

        setEnabled(context, isEnable);
    }

    @Override
    public String getRegId(Context context) {
        return PushTagStorage.getHwToken(context);
    }

    @Override
    public void unregister(Context context) {
        Log.d(TAG, "setUuidToAlias ");
    }

    @Override
    public void setEnabled(Context context, boolean enabled) {
        Log.d(TAG, "setEnable: " + enabled);

        // Normal and notification messages are switched with the same flag, so one call turns both
        // on or off.
        PushManager.enableReceiveNormalMsg(context, enabled);
        PushManager.enableReceiveNotifyMsg(context, enabled);
    }

    @Override
    public void onActivityResume(Activity activity) {
        Log.d(TAG, "onActivityResume ");
    }

    @Override
    public void onActivityPause(Activity activity) {
        Log.d(TAG, "onActivityPause ");
    }

    @Override
    public void reportPushClick(Context context, String msgId) {
        Log.d(TAG, "reportNotificationOpen msgId: " + msgId);
    }
}
