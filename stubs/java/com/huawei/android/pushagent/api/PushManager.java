// Stand-in for the Huawei push agent 2.x (com.huawei.android.pushagent, not served). No push service is
// reached: requestToken hands the app's PushEventReceiver a token at once (broadcast to the app's own
// package), the one of the run's setting "hwpush.token" (system property, else environment variable
// HWPUSH_TOKEN) or else one made once and kept. The receive switches are kept locally.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "hwpush";
    private static final String KEY_TOKEN = "token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void requestToken(Context context) {
        String token = System.getProperty("hwpush.token", System.getenv("HWPUSH_TOKEN"));
        if (token == null) {
            token = prefs(context).getString(KEY_TOKEN, null);
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
        Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
        intent.putExtra("belongId", "1");
        context.sendBroadcast(intent);
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("normal_msg", enable).apply();
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("notify_msg", enable).apply();
    }
}
