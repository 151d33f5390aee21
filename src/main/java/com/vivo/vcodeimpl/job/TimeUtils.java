/*
 * Local-time helpers on Calendar in the default time zone: a new SimpleDateFormat per call (the
 * class is not thread-safe), the hour of day, and a timestamp snapped to a given hour and minute
 * on the same day.
 */
package com.vivo.vcodeimpl.job;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    public static SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public static int getHourOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static long getTimeAtHour(long timestamp, int hour) {
        return getTimeAtHourMinute(timestamp, hour, 0);
    }

    /**
     * Seconds and milliseconds are zeroed. For example, 14:37:12.500 with hour 9, minute 30 gives
     * 09:30:00.000 that day, earlier than the input. A lenient Calendar rolls hour 25 into the
     * next day.
     */
    public static long getTimeAtHourMinute(long timestamp, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
