/*
 * Formats time values: durations as minutes and seconds, and timestamps into file names. Both
 * formatters are single shared instances that use the default locale.
 */
package com.altavan.picture.util

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtils {

    /**
     * Pattern "SS" writes milliseconds at least two digits wide, so 5 ms gives 05 and 123 ms gives
     * 123.
     */
    private val imageNameFormat = SimpleDateFormat("yyyyMMdd_HHmmssSS")
    val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Whole minutes, then the seconds left over; 125000 ms gives "02:05", and minutes are not
     * capped, so 3700000 ms gives "61:40".
     */
    fun formatDuration(duration: Long) =
        String.format(
            Locale.getDefault(), "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(duration),
            TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(duration)
            )
        )

    /**
     * 创建图片文件名称
     */
    fun buildFileName(prefix: String): String =
        prefix + imageNameFormat.format(System.currentTimeMillis())
}
