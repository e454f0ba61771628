/*
 * Shares one compact pattern of date, underscore, then time with milliseconds.
 */
package com.altavan.commlib.utils;

import java.text.SimpleDateFormat;

public class MediaFileUtils {
    public static SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyyMMdd_HHmmssSS"
    );

}
