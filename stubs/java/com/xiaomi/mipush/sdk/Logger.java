// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served): the SDK's log switch and the
// app's logger, which receives what the stand-in SDK logs.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;
    private static boolean fileLog;

    public static void enablePushFileLog(Context context) {
        // No log file is written, unlike in the Xiaomi SDK. Here the flag only decides whether
        // logs reach the app's logger.
        fileLog = true;
    }

    public static void disablePushFileLog(Context context) {
        fileLog = false;
    }

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        if (newLogger != null) {
            newLogger.setTag("MiPush");
        }
    }

    static void log(String content) {
        if (fileLog && logger != null) {
            logger.log(content);
        }
    }
}
