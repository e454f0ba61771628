package com.pelvovik.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times and dates as the editor shows them. Durations are given in milliseconds unless the
 * parameter says seconds.
 */
public class DateTimeUtils {

    /**
     * "mm:ss", with hours ("h:mm:ss") from one hour on.
     *
     * @param showTenths   adds tenths of a second: "mm:ss.t"
     * @param hideZeroHour false always shows the hours
     */
    public static String stringForMillisecondTime(int millis, boolean showTenths, boolean hideZeroHour) {
        long ms = Math.max(0, millis);
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0 || !hideZeroHour) {
            sb.append(hours).append(':');
        }
        sb.append(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        if (showTenths) {
            sb.append('.').append(ms % 1000 / 100);
        }
        return sb.toString();
    }

    public static String formatDuration(long millis) {
        return stringForMillisecondTime((int) millis, false, true);
    }

    public static String formatDuration(int millis, boolean showTenths) {
        return stringForMillisecondTime(millis, showTenths, true);
    }

    public static String formatMillis(float millis) {
        return stringForMillisecondTime(Math.round(millis), true, true);
    }

    public static String formatTime(int millis) {
        return stringForMillisecondTime(millis, true, true);
    }

    public static String formatTime(float seconds) {
        return stringForMillisecondTime(Math.round(seconds * 1000), true, true);
    }

    /** Seconds with one decimal: 3200 gives "3.2". */
    public static String formatSeconds(int millis) {
        return String.format(Locale.US, "%.1f", millis / 1000f);
    }

    /** SubRip time: "hh:mm:ss,mmm". */
    public static String formatSrtTime(int millis) {
        long ms = Math.max(0, millis);
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    public static String formatDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatDateTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as milliseconds since the epoch; 0 when unreadable.
     */
    public static long parseTime(String time) {
        if (time == null) {
            return 0;
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
