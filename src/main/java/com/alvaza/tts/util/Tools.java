package com.alvaza.tts.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class Tools {
    private Tools() {
    }

    /**
     * A random id of 32 hex digits, as request and connection ids are written.
     */
    public static String getRandomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The current time as the service's message headers write it.
     */
    public static String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss 'GMT+0000 (Coordinated Universal Time)'",
                Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
