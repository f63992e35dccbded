package com.dravilix.base.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.dravilix.base.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text checks and the formats the lists show: counts, durations, sizes, dates and relative times.
 */
public class StringUtils {

    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /** counts from ten thousand on are shown in units of ten thousand */
    private static final double TEN_THOUSAND = 10000d;
    private static final String TEN_THOUSAND_UNIT = "万";

    // ---- checks ----

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String getText(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString().trim();
    }

    /**
     * Length in which each non-ASCII character (a Chinese character) counts two.
     */
    public static int getHanziLength(String s) {
        if (s == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            length += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    public static boolean startsWithEmoji(String s) {
        if (isEmpty(s)) {
            return false;
        }
        int cp = s.codePointAt(0);
        return Character.isSupplementaryCodePoint(cp)
                || (cp >= 0x2600 && cp <= 0x27bf)
                || (cp >= 0x2300 && cp <= 0x23ff)
                || (cp >= 0x2b00 && cp <= 0x2bff);
    }

    /**
     * Characters an HTTP header value can't carry: controls (but tab) and non-ASCII.
     */
    private static boolean isInvalidChar(char c) {
        return (c <= '\u001f' && c != '\t') || c >= '\u007f';
    }

    public static boolean containsInvalidChars(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (isInvalidChar(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String removeInvalidChars(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!isInvalidChar(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- text ----

    /**
     * Trimmed text with escaped line breaks turned into real ones.
     */
    public static String normalize(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\r\\n", "\n").replace("\\n", "\n").trim();
    }

    /**
     * The first address in a parse result (one per line), trimmed.
     */
    public static String toUrl(String s) {
        if (s == null) {
            return null;
        }
        String text = s.trim();
        int end = text.indexOf('\n');
        return end > 0 ? text.substring(0, end).trim() : text;
    }

    /**
     * Plain text for Html.fromHtml: line breaks become {@code <br>}.
     */
    public static String toHtmlContent(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /**
     * "#topic#", or "" without a topic.
     */
    public static String wrapTopicTitle(String topic) {
        return isEmpty(topic) ? "" : "#" + topic + "#";
    }

    // ---- numbers ----

    /**
     * The number in the pattern, in units of ten thousand from ten thousand on (12345 -> "1.2万").
     */
    public static String formatNumber(double value, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        if (Math.abs(value) >= TEN_THOUSAND) {
            return format.format(value / TEN_THOUSAND) + TEN_THOUSAND_UNIT;
        }
        return format.format(value);
    }

    /**
     * Bytes as B / KB / MB / GB.
     */
    public static String formatSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.##");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return format.format(bytes / 1024d) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024d * 1024)) + "MB";
        }
        return format.format(bytes / (1024d * 1024 * 1024)) + "GB";
    }

    /**
     * Bytes per second.
     */
    public static String formatSpeed(long bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }

    // ---- durations (milliseconds) ----

    public static String formatMinuteDuration(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatHourDuration(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String formatDuration(long millis) {
        return millis >= DateUtils.HOUR_IN_MILLIS ? formatHourDuration(millis) : formatMinuteDuration(millis);
    }

    // ---- dates ----

    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_DATE_FORMAT);
    }

    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    /**
     * How long ago the time was ("5 minutes ago"), from the system's localized texts.
     */
    public static String formatRelativeTime(Context context, long millis) {
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(Math.min(millis, now), now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The time of day for today's messages, the date and time for older ones.
     */
    public static String formatChatTime(Context context, long millis) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(millis)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        }
        return DateUtils.formatDateTime(context, millis, flags);
    }

    /**
     * The bare distance between now and the time, either way ("3 hours"), in the largest whole unit:
     * days, hours, or with {@code withMinutes} minutes below an hour. The callers' texts say whether
     * it is still to come or gone.
     */
    public static String formatRemainingTime(Context context, long endMillis, boolean withMinutes) {
        long distance = Math.abs(endMillis - System.currentTimeMillis());
        if (distance >= DateUtils.DAY_IN_MILLIS) {
            return quantity(context, R.plurals.yf_duration_days, distance / DateUtils.DAY_IN_MILLIS);
        }
        if (!withMinutes || distance >= DateUtils.HOUR_IN_MILLIS) {
            return quantity(context, R.plurals.yf_duration_hours, distance / DateUtils.HOUR_IN_MILLIS);
        }
        return quantity(context, R.plurals.yf_duration_minutes, distance / DateUtils.MINUTE_IN_MILLIS);
    }

    private static String quantity(Context context, int plural, long count) {
        return context.getResources().getQuantityString(plural, (int) count, count);
    }
}
