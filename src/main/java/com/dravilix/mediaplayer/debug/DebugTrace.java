/*
 * Static holders plus a timing helper: begin stores the current time for the calling thread, and
 * end logs the milliseconds elapsed since then. The start time is kept per thread, so begin and
 * end must run on the same thread to be paired.
 */
package com.dravilix.mediaplayer.debug;

import com.dravilix.base.utils.Log;

/**
 * Traces of the player views: begin/end around surface work (with the time between them), and
 * the text of the last timeout while waiting for a player or a play path, which the views keep
 * here for debugging.
 */
public class DebugTrace {
    private static final String TAG = "DebugTrace";

    public static String playerTimeOutLog;
    public static String pathTimeOutLog;
    public static String playerTimeOutTrace;
    public static String pathTimeOutTrace;
    public static String playerTimeoutLog;
    public static String pathTimeoutLog;
    public static String playerTimeoutInfo;
    public static String pathTimeoutInfo;

    private static final ThreadLocal<Long> beginTime = new ThreadLocal<Long>();

    public static void begin(String msg) {
        beginTime.set(System.currentTimeMillis());
        Log.d(TAG, msg);
    }

    public static void end(String msg) {
        Long begin = beginTime.get();
        // With no earlier begin on this thread, only the message is logged. remove clears the
        // start, so a second end also logs no time.
        Log.d(TAG, msg + (begin != null ? " (" + (System.currentTimeMillis() - begin) + " ms)" : ""));
        beginTime.remove();
    }
}
