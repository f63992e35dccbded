package com.dravilix.base.utils;

/**
 * Log facade over android.util.Log; writes only while {@link #DEBUG} is on.
 */
public class Log {
    public static boolean DEBUG = false;

    public static void v(String tag, String msg) {
        if (DEBUG) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG) android.util.Log.v(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) android.util.Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG) android.util.Log.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, Throwable tr) {
        if (DEBUG) android.util.Log.w(tag, tr);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
