// Stand-in for the Easemob chat SDK's date helper.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** "HH:mm" for a time today, else "MM-dd HH:mm". */
    public static String getTimestampString(Date date) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
        boolean today = day.equals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.US).format(date);
    }
}
