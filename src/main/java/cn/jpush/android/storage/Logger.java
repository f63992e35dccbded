package cn.jpush.android.storage;

import cn.jiguang.api.BaseLogger;

public final class Logger
{
    private static BaseLogger logger = new TagLogger();

    public static void debug(String s, String s1)
    {
        logger.d(s, s1);
    }

    public static void debugDetail(String s, String s1)
    {
        logger.dd(s, s1);
    }

    public static void debugWithThrowable(String s, String s1, Throwable throwable)
    {
        logger.d(s, s1, throwable);
    }

    public static void error(String s, String s1)
    {
        logger.e(s, s1);
    }

    public static void errorDetail(String s, String s1)
    {
        logger.ee(s, s1);
    }

    public static void errorDetailWithThrowable(String s, String s1, Throwable throwable)
    {
        logger.ee(s, s1, throwable);
    }

    public static void errorWithThrowable(String s, String s1, Throwable throwable)
    {
        logger.e(s, s1, throwable);
    }

    public static void info(String s, String s1)
    {
        logger.i(s, s1);
    }

    public static void infoDetail(String s, String s1)
    {
        logger.ii(s, s1);
    }

    public static void verbose(String s, String s1)
    {
        logger.v(s, s1);
    }

    public static void verboseDetail(String s, String s1)
    {
        logger.vv(s, s1);
    }

    public static void warn(String s, String s1)
    {
        logger.w(s, s1);
    }

    public static void warnDetail(String s, String s1)
    {
        logger.ww(s, s1);
    }

    public static void warnDetailWithThrowable(String s, String s1, Throwable throwable)
    {
        logger.ww(s, s1, throwable);
    }

    public static void warnWithThrowable(String s, String s1, Throwable throwable)
    {
        logger.w(s, s1, throwable);
    }
}
