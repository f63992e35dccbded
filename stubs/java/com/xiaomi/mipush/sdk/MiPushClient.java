// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served). No push server is reached:
// registerPush registers at once, with the id of the run's setting "mipush.reg.id" (system property, else
// environment variable MIPUSH_REG_ID) or else an id made once and kept, and reports the register command
// result to the app's PushMessageReceiver (broadcast to the app's own package). Aliases and the paused
// state are kept locally.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";

    private static final String PREFS = "mipush";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ALIASES = "aliases";
    private static final String KEY_PAUSED = "paused";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = System.getProperty("mipush.reg.id", System.getenv("MIPUSH_REG_ID"));
        if (regId == null) {
            regId = prefs(context).getString(KEY_REG_ID, null);
        }
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
        Logger.log("registered " + regId + " for app " + appId);
        ArrayList<String> args = new ArrayList<String>();
        args.add(regId);
        sendCommandResult(context, COMMAND_REGISTER, args);
    }

    /** The registration id, or null before registration. */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
    }

    public static void setAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
        aliases.add(alias);
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).apply();
        ArrayList<String> args = new ArrayList<String>();
        args.add(alias);
        sendCommandResult(context, COMMAND_SET_ALIAS, args);
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, true).apply();
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, false).apply();
    }

    public static void reportMessageClicked(Context context, String msgId) {
        Logger.log("message clicked " + msgId);
    }

    private static void sendCommandResult(Context context, String command, ArrayList<String> args) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
        intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, args);
        // The result is always success. The Xiaomi SDK also reports failures, such as a failed
        // registration, with nonzero codes.
        intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, (long) ErrorCode.SUCCESS);
        context.sendBroadcast(intent);
    }
}
