/*
 * Push provider backed by MiPushClient that only starts when DisplayUtils.isMiui reports MIUI.
 * mInit records that registerPush was called, and getRegId, unregister, setEnabled and
 * reportPushClick check it, so otherwise getRegId returns null and the others only log. Unregister
 * here sets the device UUID as the push alias when it is not already one.
 */
package com.dravilix.topvideo.core.push.mi;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.push.PushProvider;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.List;

public class PushInterfaceMi implements PushProvider {
    public static final String TAG = "PushInterfaceMi";

    /**
     * Set only in init and never cleared in this class, so once true it stays true for the
     * object's life.
     */
    private boolean mInit = false;

    @Override
    public void init(Context context, boolean enable) {
        boolean isMiui = DisplayUtils.isMiui(context);
        Log.d(TAG, "init isMIUI: " + isMiui);
        if (isMiui) {
            // The two CryptConfig values are passed as registerPush's app id and app key.
            MiPushClient.registerPush(context, CryptConfig.secretKey2003, CryptConfig.secretKey2004);

            // Debug builds write the SDK's file log and route its messages to the app Log under
            // this TAG; otherwise file logging is switched off.
            if (CryptConfig.DEBUG_ENABLED) {
                Logger.enablePushFileLog(context);
                LoggerInterface logCallback = new LoggerInterface() {
                    @Override
                    public void log(String content, Throwable t) {
                        Log.d(TAG, content, t);
                    }

                    @Override
                    public void setTag(String tag) {
                    }

                    @Override
                    public void log(String content) {
                        Log.d(TAG, content);
                    }
                };
                Logger.setLogger(context, logCallback);
            } else {
                Logger.disablePushFileLog(context);
            }

            mInit = true;
            // Applied once mInit is set, so the stored push setting takes effect on the first init.
            setEnabled(context,enable);
        }
    }

    @Override
    public String getRegId(Context context) {
        Log.d(TAG, "getRegisterId mInit: " + mInit);
        if (mInit) {
            return MiPushClient.getRegId(context);
        }
        return null;
    }

    @Override
    public void unregister(Context context) {
        Log.d(TAG, "setUuidToAlias mInit: " + mInit);
        if (mInit) {
            String alias = DeviceUtils.getUuid(context);
            List<String> aliases = MiPushClient.getAllAlias(context);
            // Sets the alias only when missing, e.g. stored aliases [a] with UUID b calls
            // setAlias(b), while [b] skips it; a null or empty list always sets it.
            if(aliases == null || aliases.size() <= 0 || !aliases.contains(alias)) {
                MiPushClient.setAlias(context, alias, null);
            }
        }
    }

    @Override
    public void setEnabled(Context context, boolean enabled) {
        Log.d(TAG, "setEnable mInit: " + mInit);
        if (mInit) {
            if (enabled) {
                MiPushClient.resumePush(context, null);
            } else {
                MiPushClient.pausePush(context, null);
            }
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void reportPushClick(Context context, String msgId) {
        Log.d(TAG, "reportNotificationOpen mInit: " + mInit);
        if (mInit) {
            MiPushClient.reportMessageClicked(context, msgId);
        }
    }
}
