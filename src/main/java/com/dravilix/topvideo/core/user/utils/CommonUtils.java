/*
 * Collects small helpers: reading the status bar height by reflection, storing and reading strings
 * in one private SharedPreferences file, turning a timestamp into a localized relative-time
 * phrase, and formatting a byte count. The two time wrappers funnel into getRelativeTime. That
 * method walks the MS_PER_* constants from years down to minutes and returns at the first unit
 * with a nonzero count.
 */
package com.dravilix.topvideo.core.user.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
    private static String TAG = CommonUtils.class.getSimpleName();

    public static final String PREFS_NAME = "topvideo";

    public static int MS_PER_SECOND = 1000;
    public static int MS_PER_MINUTE = MS_PER_SECOND * 60;
    public static int MS_PER_HOUR = MS_PER_MINUTE * 60;
    public static int MS_PER_DAY = MS_PER_HOUR * 24;
    /**
     * 30L forces long arithmetic, because 30 * 86,400,000 = 2,592,000,000 would overflow an int;
     * the year likewise holds 31,536,000,000 ms. Months are fixed at 30 days and years at 365.
     */
    public static long MS_PER_MONTH = 30L * MS_PER_DAY;
    public static long MS_PER_YEAR = 365L * MS_PER_DAY;

    public static int getStatusBarHeight(Context context) {
        // Reads the status_bar_height resource id through reflection on the internal R$dimen
        // class, then resolves it to pixels. Any failure is printed and leaves the result at 0.
        int r = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            r = context.getResources().getDimensionPixelSize(x);
        } catch(Exception e){
            e.printStackTrace();
        }
        return r;
    }

    /**
     * 从偏好设置中读取字符串，参数无效时返回空串
     */
    public static String getPreference(Context context, String name){
        if(context == null || name == null || name.length() < 1){
            Log.e(TAG, "bad invaild param for get sharedpreference");
            return "";
        }
        // Every key shares the single "topvideo" preferences file,
        // so names must be unique across callers.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key also yields the empty string, so callers can't tell an unset value from a
        // stored empty one.
        String silent = settings.getString(name, "");
        return silent;
    }

    /**
     * 将字符串保存到偏好设置
     */
    public static void savePreference(Context context, String name, String value){
        if(context == null || name == null || name.length() < 1){
            Log.e(TAG, "bad invaild param for save sharedpreference");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit writes the change before returning.
        editor.putString(name, value);
        editor.commit();// 提交
    }

    /** 根据输入的时间得到相对时间*/
    public static String getRelativeTimeFromSeconds(Context context, long times) {
        // Seconds are scaled to milliseconds, e.g. 1,700 s becomes 1,700,000 ms, and minuteist is
        // passed as false.
        return getRelativeTime(context, times * 1000, false);
    }

    /** 根据输入的时间得到相对时间*/
    public static String getRelativeTimeFromMillis(Context context, long times) {
        return getRelativeTime(context, times, false);
    }

    /** 根据输入的时间得到相对时间*/
    public static String getRelativeTime(Context context, long times , boolean minuteist) {
        Date timeDate = new Date(times);
        Date currentDate = new Date();
        SimpleDateFormat parseDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Log.i(TAG, "currentDate: " + parseDate.format(currentDate) + ", timeDate: " + parseDate.format(timeDate));
        // A positive difference means the time lies ahead. A future time with minuteist set
        // returns the minute_in string at once; otherwise the sign picks the after or before
        // prefix, and the magnitude is used below.
        long differTime = timeDate.getTime() - currentDate.getTime();
        String prefix = "";
        if (differTime >= 0) {
            if (minuteist) {
                return context.getString(R.string.yf_my_report_minute_in);
            } else {
                prefix += context.getString(R.string.yf_my_report_after);
            }
        } else {
            prefix += context.getString(R.string.yf_my_report_befor);
            differTime = Math.abs(differTime);
        }
        // The first unit with a nonzero quotient wins. A time 90 minutes ago gives 5,400,000 ms,
        // which is 0 years, months and days but 1 hour, so the result is 1, the hour string, then
        // the before prefix; 45 days ago gives 1 month.
        int year = (int) (differTime / MS_PER_YEAR);
        if (year > 0) {
            return year + context.getString(R.string.yf_my_report_year) + prefix;
        }
        int month = (int) (differTime / MS_PER_MONTH);
        if (month > 0) {
            return month + context.getString(R.string.yf_my_report_month) + prefix;
        }
        int day = (int) (differTime / MS_PER_DAY);
        if (day > 0) {
            return day + context.getString(R.string.yf_my_report_day) + prefix;
        }
        int hour = (int) (differTime / MS_PER_HOUR);
        if (hour > 0) {
            return hour + context.getString(R.string.yf_my_report_hour) + prefix;
        }
        int minute = (int) (differTime / MS_PER_MINUTE);
        if (minute > 0) {
            return minute + context.getString(R.string.yf_my_report_minute) + prefix;
        }
        // Under one minute, a future time (including exactly now) gets the minute_will string and
        // a past one gets the minute_in string.
        if (prefix.equalsIgnoreCase(context.getString(R.string.yf_my_report_after))) {
            return context.getString(R.string.yf_my_report_minute_will);
        } else {
            return context.getString(R.string.yf_my_report_minute_in);
        }
    }

    public static String formatFileSize(long length) {
        String result = "";
        // Integer division truncates: 1,536 bytes gives 1kb, and 5,242,880 gives 5120 / 1024 = 5M.
        // Anything under 1,024, including a negative length, is shown in b.
        long sub = length / 1024;
        if (length < 1024){
            result = length + "b";
        } else {
            if(sub < 1024)
                result = sub + "kb";
            else
                result = sub / 1024 + "M";
        }
        return result;
    }
}
