package com.dravilix.base.utils;

import java.util.Calendar;

/**
 * Day and period checks.
 */
public class TimeUtils {

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(millis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(millis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long millis) {
        return isSameDay(millis, System.currentTimeMillis());
    }

    /**
     * Whether now lies between the two times (in seconds, as the server sends them).
     */
    public static boolean isNowInPeriod(long startSeconds, long endSeconds) {
        long now = System.currentTimeMillis() / 1000;
        return now >= startSeconds && now <= endSeconds;
    }

    /**
     * Whether the current hour of the day lies in [startHour, endHour).
     */
    public static boolean isNowInDailyRange(int startHour, int endHour) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= startHour && hour < endHour;
    }
}
