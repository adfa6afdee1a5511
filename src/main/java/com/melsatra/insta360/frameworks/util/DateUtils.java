package com.melsatra.insta360.frameworks.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Milliseconds of the date since the start of the given fragment: for Calendar.DAY_OF_MONTH
     * (or DAY_OF_YEAR) the time since midnight, for Calendar.HOUR_OF_DAY the time since the full
     * hour, and so on.
     */
    public static long getFragmentInMilliseconds(Date date, int fragment) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long millis = calendar.get(Calendar.MILLISECOND);
        if (fragment == Calendar.SECOND) {
            return millis;
        }
        millis += calendar.get(Calendar.SECOND) * 1000L;
        if (fragment == Calendar.MINUTE) {
            return millis;
        }
        millis += calendar.get(Calendar.MINUTE) * 60_000L;
        if (fragment == Calendar.HOUR_OF_DAY || fragment == Calendar.HOUR) {
            return millis;
        }
        return millis + calendar.get(Calendar.HOUR_OF_DAY) * 3_600_000L;
    }
}
