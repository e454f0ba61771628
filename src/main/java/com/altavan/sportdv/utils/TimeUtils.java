/*
 * Formats times for display. formatTime turns a past timestamp into relative text (just now,
 * minutes, hours or days), or past a week into a month-day or month-year date. It picks Chinese or
 * English text from the default locale. The three duration formatters turn a count of seconds into
 * text, padding each part with a leading zero below 10.
 */
package com.altavan.sportdv.utils;

import android.text.format.DateUtils;

import com.altavan.sportdv.R;
import com.altavan.sportdv.SportApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

    /**
     * Buckets are checked smallest first and each divides with truncation: 90 minutes ago is
     * 5400000 ms, which fails the minute and hour checks and yields "1 hours ago".
     */
    public static String formatTime(long timestampMillis) {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsedMillis = currentTimeMillis - timestampMillis;

        // 小于1分钟
        if (elapsedMillis < DateUtils.MINUTE_IN_MILLIS) {
            // A future timestamp gives a negative elapsed value, so it is also reported as just
            // now.
            return Locale.getDefault().getLanguage().endsWith("zh") ? "刚刚" : "Just";
        }
        // 小于1小时
        if (elapsedMillis < DateUtils.HOUR_IN_MILLIS) {
            long minutes = elapsedMillis / DateUtils.MINUTE_IN_MILLIS;
            return minutes + (Locale.getDefault().getLanguage().endsWith("zh") ? "分钟前" : " minutes ago");
        }
        // 小于1天
        if (elapsedMillis < DateUtils.DAY_IN_MILLIS) {
            long hours = elapsedMillis / DateUtils.HOUR_IN_MILLIS;
            return hours + (Locale.getDefault().getLanguage().endsWith("zh") ? "小时前" : " hours ago");
        }
        // 小于1周
        if (elapsedMillis < DateUtils.WEEK_IN_MILLIS) {
            long days = elapsedMillis / DateUtils.DAY_IN_MILLIS;
            return days + (Locale.getDefault().getLanguage().endsWith("zh") ? "天前" : " day ago");
        }

        // 同一年
        Calendar currentCal = Calendar.getInstance();
        // Past a week only the calendar year decides the format: 10 days ago in the same year
        // shows month and day, but a late-December date seen in early January shows month and
        // year.
        Calendar pastCal = Calendar.getInstance();
        pastCal.setTimeInMillis(timestampMillis);

        if (currentCal.get(Calendar.YEAR) == pastCal.get(Calendar.YEAR)) {
            if (Locale.getDefault().getLanguage().endsWith("zh")) {
                // SimpleDateFormat is built with the default locale, so the month names from the
                // English "MMM" pattern also follow that locale.
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
                return format.format(new Date(timestampMillis));
            } else {
                SimpleDateFormat format = new SimpleDateFormat("MMM dd");
                return format.format(new Date(timestampMillis));
            }
        }

        // 不同年
        if (Locale.getDefault().getLanguage().endsWith("zh")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
            return format.format(new Date(timestampMillis));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MMM yyyy");
            return format.format(new Date(timestampMillis));
        }
    }

    /**
     * 将秒数格式化为显示文本
     *
     * @param duration 秒数
     * @return 返回的字符串，规则如下：
     * 1、duration <= 0：返回“”
     * 2、小于1分钟：返回X秒
     * 3、其他：返回 时:分:秒 格式
     */
    public static String formatDurationReadable(int duration) {
        // Example: 3725 gives 1 hour, 125 seconds left, 2 minutes and 5 seconds, so "01:02:05"; 45
        // gives "45" followed by the localized second unit.
        StringBuilder sb = new StringBuilder();

        if (duration <= 0) {
            return "";
        }

        // 小于1分钟：显示秒
        if (duration < 60) {
            // 获取本地化的“秒”字
            String secondText = SportApplication.getInstance().getString(R.string.time_unit_second);
            sb.append(duration)
                    .append(secondText);
        } else {
            // 计算时、分、秒
            int hours = duration / 3600;        // 小时
            int remainingSeconds = duration % 3600;   // 剩余秒数（小于一小时的秒数）
            int minutes = remainingSeconds / 60;      // 分钟
            int seconds = remainingSeconds % 60;      // 秒

            // 显示为 00:00:00 格式

            sb.append(hours < 10
                              ? "0" + hours
                              : "" + hours)
                    .append(":");

            sb.append(minutes < 10
                              ? "0" + minutes
                              : "" + minutes)
                    .append(":");

            sb.append(seconds < 10
                              ? "0" + seconds
                              : "" + seconds);
        }

        return sb.toString();
    }

    /**
     * 格式化为 时:分 格式
     *
     * @param duration 秒数
     * @return 时:分 格式的字符串，duration <= 0 时返回 00:00
     */
    public static String formatDurationHms(int duration) {
        // Returns only hours and minutes; leftover seconds are truncated, not rounded, so 3659
        // gives "01:00".
        StringBuilder sb = new StringBuilder();

        if (duration <= 0) {
            return "00:00";
        }

        // 计算时、分
        int hours = duration / 3600;        // 小时

        // 计算剩余秒数（减去小时部分）
        int remainingSeconds = duration % 3600;

        // 分钟
        int minutes = remainingSeconds / 60;

        sb.append(hours < 10
                          ? "0" + hours
                          : "" + hours)
                .append(":");

        sb.append(minutes < 10
                          ? "0" + minutes
                          : "" + minutes);
        return sb.toString();
    }

    /**
     * 格式化为 时:分:秒 格式
     *
     * @param intSeconds int类型的秒数
     * @return 时:分:秒 格式的字符串
     */
    public static String formatClockHms(int intSeconds) {
        // Has no guard for zero or negative input; 0 gives "00:00:00" and 3661 gives "01:01:01".
        StringBuilder sb = new StringBuilder();
        // 计算时、分、秒
        int hours = intSeconds / 3600;        // 小时

        // 计算剩余秒数（减去小时部分）
        int remainingSeconds = intSeconds % 3600;

        // 分钟
        int minutes = remainingSeconds / 60;

        int seconds = remainingSeconds % 60;  // 秒

        sb.append(hours < 10
                          ? "0" + hours
                          : "" + hours)
                .append(":");

        sb.append(minutes < 10
                          ? "0" + minutes
                          : "" + minutes)
                .append(":");

        sb.append(seconds < 10
                          ? "0" + seconds
                          : "" + seconds);
        return sb.toString();
    }

}
