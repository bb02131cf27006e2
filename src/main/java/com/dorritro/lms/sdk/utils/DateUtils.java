/*
 * Formats epoch milliseconds with a pattern in a given or the default time zone, and renders the
 * default zone's current UTC offset.
 */
package com.dorritro.lms.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具
 */
public class DateUtils {
    public static String format(long time, String pattern) {
        return format(time, pattern, TimeZone.getDefault());
    }

    public static String format(long time, String pattern, TimeZone timeZone) {
        // Locale.ENGLISH keeps month names, day names and digits in English whatever the device
        // locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }

    /**
     * @return 当前时区相对UTC的偏移, 如"+08:00"
     */
    public static String getCurrentTimeZone() {
        // getOffset includes daylight saving at this instant, e.g. -12,600,000 ms becomes -210
        // minutes, printed as "-03:30".
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        int abs = Math.abs(offsetMinutes);
        return String.format(Locale.ENGLISH, "%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", abs / 60, abs % 60);
    }
}
