/*
 * Derives a creation time in milliseconds from a media file name shaped like
 * PREFIX_DATE_TIME_MS_SUFFIX. Any name that does not fit yields 0, and parse errors are also
 * logged as a warning.
 */
package com.melsatra.insta360.frameworks.model.work.utils;

import com.melsatra.insta360.frameworks.log.Logger;

import java.util.Calendar;

/**
 * Parse file format
 */
public class WorkInnerUtils {

    private static final Logger sLogger = Logger.getLogger(WorkInnerUtils.class);

    /**
     * @param absoluteNameWithoutExtension such as (./InstaPano/raw/VID_20190101_080000_00_002.insv)
     *
     * @return millisecond
     */
    public static long parseFileNameForCreationTime(String absoluteNameWithoutExtension) {
        long creationTime = 0;
        try {
            // Only the last path segment is parsed.
            String[] pathArray = absoluteNameWithoutExtension.split("/");
            if (0 != pathArray.length) {
                String name = pathArray[pathArray.length - 1];
                // Keeps the text before the first dot, e.g. VID_20190101_080000_00_002.insv
                // becomes VID_20190101_080000_00_002.
                String[] array = name.split("\\.");
                if (0 != array.length) {
                    name = array[0];
                    array = name.split("_");
                    int arrayLength = 5;
                    // Exactly five underscore fields are needed; any other count returns 0 without
                    // a log.
                    if (array.length == arrayLength) {
                        Calendar calendar = Calendar.getInstance();
                        String date = array[1];
                        String time = array[2];
                        // Months are zero-based, hence the minus one: date 20190101 and time
                        // 080000 give 2019-01-01 08:00:00 in the default time zone.
                        calendar.set(
                                Integer.valueOf(date.substring(0, 4)),
                                Integer.valueOf(date.substring(4, 6)) - 1,
                                Integer.valueOf(date.substring(6, 8)),
                                Integer.valueOf(time.substring(0, 2)),
                                Integer.valueOf(time.substring(2, 4)),
                                Integer.valueOf(time.substring(4, 6)));
                        // The fourth field counts as milliseconds, so 00 adds nothing; a lenient
                        // Calendar rolls values over 999 into seconds.
                        calendar.set(Calendar.MILLISECOND, Integer.valueOf(array[3]));
                        creationTime += calendar.getTimeInMillis();
                    }
                }
            }
        } catch (Exception e) {
            // Short date or time fields or non-digits end up here, leaving the result at 0.
            sLogger.w("parse file name for creation time error, file name is: " + absoluteNameWithoutExtension);
        }
        return creationTime;
    }
}
