/*
 * Routes each static logging call to one shared BaseLogger, a TagLogger created when the class
 * loads. Every method passes its tag, message and optional throwable unchanged to the BaseLogger
 * method of the matching level. The Detail variants go to the doubled-letter methods such as dd,
 * ee, ii, vv and ww.
 */
package cn.jpush.android.storage;

import cn.jiguang.api.BaseLogger;

public final class Logger
{
    /**
     * Created once at class load and used by every method below, so a different BaseLogger here
     * changes the output of all of them.
     */
    private static BaseLogger logger = new TagLogger();

    public static void debug(String tag, String msg)
    {
        logger.d(tag, msg);
    }

    public static void debugDetail(String tag, String msg)
    {
        logger.dd(tag, msg);
    }

    /**
     * Same level as debug, with the throwable passed on as a third argument.
     */
    public static void debugWithThrowable(String tag, String msg, Throwable throwable)
    {
        logger.d(tag, msg, throwable);
    }

    public static void error(String tag, String msg)
    {
        logger.e(tag, msg);
    }

    public static void errorDetail(String tag, String msg)
    {
        logger.ee(tag, msg);
    }

    public static void errorDetailWithThrowable(String tag, String msg, Throwable throwable)
    {
        logger.ee(tag, msg, throwable);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable)
    {
        logger.e(tag, msg, throwable);
    }

    public static void info(String tag, String msg)
    {
        logger.i(tag, msg);
    }

    public static void infoDetail(String tag, String msg)
    {
        logger.ii(tag, msg);
    }

    public static void verbose(String tag, String msg)
    {
        logger.v(tag, msg);
    }

    public static void verboseDetail(String tag, String msg)
    {
        logger.vv(tag, msg);
    }

    public static void warn(String tag, String msg)
    {
        logger.w(tag, msg);
    }

    public static void warnDetail(String tag, String msg)
    {
        logger.ww(tag, msg);
    }

    public static void warnDetailWithThrowable(String tag, String msg, Throwable throwable)
    {
        logger.ww(tag, msg, throwable);
    }

    public static void warnWithThrowable(String tag, String msg, Throwable throwable)
    {
        logger.w(tag, msg, throwable);
    }
}
