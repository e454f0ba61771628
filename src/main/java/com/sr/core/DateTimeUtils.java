package com.sr.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Recording durations (milliseconds) and file dates as the recorder screens show them.
 */
public class DateTimeUtils {

    /** "mm:ss", with hours ("h:mm:ss") from one hour on. */
    public static String formatDuration(long millis) {
        return formatDuration(millis, false, true);
    }

    /**
     * @param showTenths   adds tenths of a second: "mm:ss.t"
     * @param hideZeroHour false always shows the hours
     */
    public static String formatDuration(long millis, boolean showTenths, boolean hideZeroHour) {
        long ms = Math.max(0, millis);
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        StringBuilder sb = new StringBuilder();
        if (hours > 0 || !hideZeroHour) {
            sb.append(hours).append(':');
        }
        sb.append(String.format(Locale.US, "%02d:%02d", totalSeconds / 60 % 60, totalSeconds % 60));
        if (showTenths) {
            sb.append('.').append(ms % 1000 / 100);
        }
        return sb.toString();
    }

    public static String formatDateTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }
}
