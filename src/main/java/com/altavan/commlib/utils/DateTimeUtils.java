/*
 * Formats epoch milliseconds as a date-time string fixed to the GMT+8 zone, building a new
 * SimpleDateFormat on each call.
 */
package com.altavan.commlib.utils;

import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    public static final StringBuilder formatBuilder = new StringBuilder();
    public static final Formatter formatter;

    static {
        Locale locale = Locale.getDefault();
        formatter = new Formatter(formatBuilder, locale);
    }

    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss"
        );
        // Pinning the zone makes the output independent of the device's zone setting.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return formatter.format(timestamp);
        } catch (Exception e) {
            // A formatting failure yields the current time instead of propagating the exception.
            return formatter.format(System.currentTimeMillis());
        }
    }
}
