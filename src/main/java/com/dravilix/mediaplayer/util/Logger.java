/*
 * A thin static facade that maps five level names onto the app Log's v, d, i, w and e calls with
 * the same tag and message. To send player logs elsewhere, only these methods need changing.
 */
package com.dravilix.mediaplayer.util;

import com.dravilix.base.utils.Log;

/**
 * Log output of the player library, written through the app's {@link Log}.
 */
public class Logger {

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
