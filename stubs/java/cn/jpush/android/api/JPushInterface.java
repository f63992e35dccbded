// Stand-in for the JPush client API (cn.jpush.android.api, not served). No push server is reached: init()
// registers the device at once, with the registration id of the run's setting "jpush.registration.id"
// (system property, else environment variable JPUSH_REGISTRATION_ID) or else an id made once and kept,
// and reports it to the app by the ACTION_REGISTRATION_ID broadcast (to the app's own package).
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "cn.jpush.android.prefs";
    private static final String KEY_REG_ID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debugMode;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        String regId = System.getProperty("jpush.registration.id", System.getenv("JPUSH_REGISTRATION_ID"));
        if (regId == null) {
            regId = prefs(context).getString(KEY_REG_ID, null);
        }
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
        if (debugMode) {
            Log.d(TAG, "registered " + regId);
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    /** The id of the last registration, or "" before the first. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /**
     * Only records the stopped flag, which no method of this class reads; in the JPush SDK
     * stopPush halts the push service, so no messages arrive until resumePush.
     */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    /**
     * Only logs, and only in debug mode; in the JPush SDK onResume and onPause feed its usage
     * statistics.
     */
    public static void onResume(Activity activity) {
        if (debugMode) {
            Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
        }
    }

    public static void onPause(Activity activity) {
        if (debugMode) {
            Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
        }
    }

    /**
     * Only logs, even with debug mode off; in the JPush SDK this reports the opened notification
     * to the push server for its statistics.
     */
    public static void reportNotificationOpened(Context context, String msgId) {
        Log.d(TAG, "notification opened " + msgId);
    }
}
