/*
 * Splits an epoch-millisecond time into calendar fields, and turns the gap between a time and now
 * into a coarse label. The label picks the first range the gap falls under, minute, hour, day or
 * thirty days, and past that prints the date.
 */
package com.dralalia.xldutils.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Parts of an epoch-millisecond time in the device's time zone, and relative labels.
 */
public class TimeUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** How long before now the time was, e.g. "刚刚", "5分钟前", "3小时前", "2天前", else its date. */
    public static String getTimeInterval(long time, long now) {
        // A now of zero or less means read the clock, so callers may pass 0 instead of the current
        // time.
        if (now <= 0) {
            now = System.currentTimeMillis();
        }
        // A time later than now gives a negative diff, which is below MINUTE and so also reads as
        // 刚刚.
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            // Integer division truncates: a diff of 5 hours 59 minutes gives 5小时前.
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        // Thirty days or more show the date instead; e.g. a diff of 45 days prints the time as
        // yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    private static int get(long time, int field) {
        // A new Calendar per call uses the default time zone and locale, so the same time can give
        // different fields on devices set to different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(field);
    }

    public static int getTimeYear(long time) {
        return get(time, Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getTimeMonth(long time) {
        // Calendar.MONTH counts January as 0, so March yields 2 + 1 = 3.
        return get(time, Calendar.MONTH) + 1;
    }

    public static int getTimeDay(long time) {
        return get(time, Calendar.DAY_OF_MONTH);
    }

    public static int getTimeHour(long time) {
        return get(time, Calendar.HOUR_OF_DAY);
    }

    public static int getTimeMinute(long time) {
        return get(time, Calendar.MINUTE);
    }
}
