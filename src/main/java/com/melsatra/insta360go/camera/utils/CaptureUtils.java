/*
 * Static helpers that turn camera capture settings into display strings, counts and output
 * lengths, and that list the durations offered for each mode and interval. Durations are ints in
 * milliseconds, and the name helpers divide them by 1000, 60000, 3600000 or 86400000 to choose a
 * unit. Each list helper builds a HashMap of fixed-size Arrays.asList lists on every call and
 * looks the setting up in it. An unmatched setting falls back to a default key, so the list
 * helpers shown never return null.
 */
package com.melsatra.insta360go.camera.utils;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.camera.settings.EVInterval;
import com.melsatra.insta360go.camera.settings.Interval;
import com.melsatra.insta360go.camera.settings.Mode;
import com.melsatra.insta360go.setting.cameraMoreOption.ClickType;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CaptureUtils {

    public static String getModeName(Mode mode) {
        return FrameworksStringUtils.getInstance().getString(mode.mNameResId);
    }

    /**
     * 0 maps to the close string; any other value is shown as that many seconds.
     */
    public static String getLatencyName(Integer latency) {
        if (latency == 0) {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_close);
        } else {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_second, latency.toString());
        }
    }

    public static String getEVIntervalName(EVInterval evInterval) {
        return evInterval.mName;
    }

    public static String getIntervalName(Interval interval) {
        return interval.mName;
    }

    /**
     * Uses the largest unit the value reaches, with "#.#" trimming a trailing zero: 45000 gives
     * "45" seconds, 90000 gives "1.5" minutes, 5400000 gives "1.5" hours, and 86400000 or more is
     * shown in days.
     */
    public static String getCaptureDurationName(Integer duration) {
        if (duration < 60000) {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_second, new DecimalFormat("#.#").format(duration / 1000f));
        } else if (duration < 3600000) {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_minute, new DecimalFormat("#.#").format(duration / 60000f));
        } else if (duration < 86400000) {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_hour, new DecimalFormat("#.#").format(duration / 3600000f));
        } else {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_day, new DecimalFormat("#.#").format(duration / 86400000f));
        }
    }

    /**
     * Same unit steps as getCaptureDurationName, except that exactly 300000 in RECORD_NORMAL uses
     * the separate minute string.
     */
    public static String getRecordDurationName(Integer duration, Mode mode) {
        if (duration < 60000) {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_second, new DecimalFormat("#.#").format(duration / 1000f));
        } else if (duration < 3600000) {
            if (duration == 300000 && mode == Mode.RECORD_NORMAL) {
                return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_fpv_minute, new DecimalFormat("#.#").format(duration / 60000f));
            } else {
                return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_minute, new DecimalFormat("#.#").format(duration / 60000f));
            }
        } else if (duration < 86400000) {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_hour, new DecimalFormat("#.#").format(duration / 3600000f));
        } else {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_day, new DecimalFormat("#.#").format(duration / 86400000f));
        }
    }

    /**
     * Always shown in seconds, so 60000 gives "60" rather than one minute.
     */
    public static String getRecordPerDurationName(Integer duration) {
        return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_options_second, new DecimalFormat("#.#").format(duration / 1000f));
    }

    /**
     * Integer division of the duration by interval.mValue; a duration of 10 × mValue gives 10
     * captures.
     */
    public static int getCaptureCount(long finalDuration, Interval interval) {
        return (int) (finalDuration / interval.mValue);
    }

    /**
     * One more than getCaptureCount for the same inputs: 10 × mValue gives 11.
     */
    public static int getRecordCount(long finalDuration, Interval interval) {
        return (int) (finalDuration / interval.mValue) + 1;
    }

    /**
     * Float division, so 30000 with interval 10 gives 3000.0.
     */
    public static float getTimelapseFinalDurationTimeMs(long finalDuration, int interval) {
        return finalDuration / (interval * 1.0f);
    }

    public static String getTimelapseFinalDurationTimeFormat(int finalDuration, int interval) {
        float ms = getTimelapseFinalDurationTimeMs(finalDuration, interval);
        // Locale.ENGLISH keeps a dot as the decimal separator; 3000 ms prints as "3.0 S".
        return String.format(Locale.ENGLISH, "%.1f S", ms / 1000f);
    }

    public static String getStaticTimelapseFinalDurationTimeFormat(int finalDuration, Interval interval) {
        float s = getStaticTimelapseFinalDurationTimeS(finalDuration, interval);
        return String.format(Locale.ENGLISH, "%.1f S", s);
    }

    public static float getStaticTimelapseFinalDurationTimeS(long finalDuration, Interval interval) {
        // Divides by mValue and then by 30; for example 1800000 with mValue 2000 gives 900 / 30 =
        // 30.0.
        return finalDuration / (interval.mValue * 1.0f) / 30f;
    }

    public static String getSpeedFactorName(Integer speedFactor) {
        return "x" + speedFactor;
    }

    public static List<Integer> getIntervalCaptureSupportCaptureDurationList(Interval interval) {
        // Rebuilt on every call; the returned lists are fixed-size, so add or remove on them
        // throws UnsupportedOperationException. Intervals without a row fall back to the
        // INTERVAL_3 list.
        Map<Interval, List<Integer>> map = new HashMap<>();
        map.put(Interval.INTERVAL_3, Arrays.asList(30000, 60000, 120000, 300000, 600000, 900000, 1800000, 3600000, 7200000, 18000000));
        map.put(Interval.INTERVAL_5, Arrays.asList(30000, 60000, 120000, 300000, 600000, 900000, 1800000, 3600000, 7200000, 18000000));
        map.put(Interval.INTERVAL_10, Arrays.asList(30000, 60000, 120000, 300000, 600000, 900000, 1800000, 3600000, 7200000, 18000000, 36000000));
        map.put(Interval.INTERVAL_20, Arrays.asList(60000, 120000, 300000, 600000, 900000, 1800000, 3600000, 7200000, 18000000, 36000000, 54000000, 86400000));
        map.put(Interval.INTERVAL_30, Arrays.asList(60000, 120000, 300000, 600000, 900000, 1800000, 3600000, 7200000, 18000000, 36000000, 54000000, 86400000, 432000000));
        map.put(Interval.INTERVAL_60, Arrays.asList(120000, 300000, 600000, 900000, 1800000, 3600000, 7200000, 18000000, 36000000, 54000000, 86400000, 432000000));
        map.put(Interval.INTERVAL_120, Arrays.asList(300000, 600000, 900000, 1800000, 3600000, 7200000, 18000000, 36000000, 54000000, 86400000, 432000000));
        List<Integer> list = map.get(interval);
        if (list == null) {
            list = map.get(Interval.INTERVAL_3);
        }
        return list;
    }

    /**
     * Starts from true and returns false only for the listed long durations of each interval.
     * INTERVAL_5 with 3600000 gives true, but with 7200000 gives false. INTERVAL_120 is always
     * true, and any interval outside these cases is always false.
     */
    public static boolean isIntervalCaptureSupportRAW(Interval interval, Integer duration) {
        switch (interval) {
            case INTERVAL_3:
                if (duration == 3600000 || duration == 7200000 || duration == 18000000) return false;
                break;
            case INTERVAL_5:
                if (duration == 7200000 || duration == 18000000) return false;
                break;
            case INTERVAL_10:
                if (duration == 18000000 || duration == 36000000) return false;
                break;
            case INTERVAL_20:
                if (duration == 18000000 || duration == 36000000 || duration == 54000000 || duration == 86400000)
                    return false;
                break;
            case INTERVAL_30:
                if (duration == 36000000 || duration == 54000000 || duration == 86400000 || duration == 432000000)
                    return false;
                break;
            case INTERVAL_60:
                if (duration == 54000000 || duration == 86400000 || duration == 432000000)
                    return false;
                break;
            case INTERVAL_120:
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Intervals without a row fall back to the INTERVAL_15 list.
     */
    public static List<Integer> getStaticTimelapseSupportRecordDurationList(Interval interval) {
        Map<Interval, List<Integer>> map = new HashMap<>();
        map.put(Interval.INTERVAL_15, Arrays.asList(600000, 900000, 1800000, 2700000, 3600000));
        map.put(Interval.INTERVAL_20, Arrays.asList(600000, 900000, 1800000, 2700000, 3600000));
        map.put(Interval.INTERVAL_30, Arrays.asList(900000, 1800000, 2700000, 3600000, 5400000, 7200000));
        map.put(Interval.INTERVAL_60, Arrays.asList(1800000, 2700000, 3600000, 5400000, 7200000, 14400000));
        map.put(Interval.INTERVAL_120, Arrays.asList(3600000, 5400000, 7200000, 14400000, 28800000));
        List<Integer> list = map.get(interval);
        if (list == null) {
            list = map.get(Interval.INTERVAL_15);
        }
        return list;
    }

    /**
     * Keyed by the plain integers 6, 15 and 30; any other value, such as 10, gets the list for 6.
     */
    public static List<Integer> getTimelapseSupportRecordDurationList(Integer power) {
        Map<Integer, List<Integer>> map = new HashMap<>();
        map.put(6, Arrays.asList(30000, 60000, 120000, 300000, 600000, 900000, 1800000));
        map.put(15, Arrays.asList(120000, 300000, 600000, 900000, 1800000));
        map.put(30, Arrays.asList(300000, 600000, 900000, 1800000));
        List<Integer> list = map.get(power);
        if (list == null) {
            list = map.get(6);
        }
        return list;
    }

    /**
     * Intervals without a row fall back to the INTERVAL_60 list.
     */
    public static List<Integer> getIntervalRecordSupportRecordDurationList(Interval interval) {
        Map<Interval, List<Integer>> map = new HashMap<>();
        map.put(Interval.INTERVAL_60, Arrays.asList(120000, 240000, 600000, 1200000, 1800000, 3600000));
        map.put(Interval.INTERVAL_120, Arrays.asList(240000, 600000, 1200000, 1800000, 3600000, 7200000));
        map.put(Interval.INTERVAL_180, Arrays.asList(600000, 1200000, 1800000, 3600000, 7200000));
        map.put(Interval.INTERVAL_240, Arrays.asList(600000, 1200000, 1800000, 3600000, 7200000));
        map.put(Interval.INTERVAL_300, Arrays.asList(600000, 1200000, 1800000, 3600000, 7200000, 18000000));
        map.put(Interval.INTERVAL_600, Arrays.asList(1800000, 3600000, 7200000, 18000000, 36000000));
        map.put(Interval.INTERVAL_1800, Arrays.asList(3600000, 7200000, 18000000, 36000000, 54000000, 86400000));
        map.put(Interval.INTERVAL_3600, Arrays.asList(7200000, 18000000, 36000000, 54000000, 86400000));
        map.put(Interval.INTERVAL_43200, Arrays.asList(86400000, 432000000, 604800000));
        map.put(Interval.INTERVAL_86400, Arrays.asList(432000000, 604800000));
        List<Integer> list = map.get(interval);
        if (list == null) {
            list = map.get(Interval.INTERVAL_60);
        }
        return list;
    }

    public static List<Integer> getIntervalRecordSupportRecordPerDuration(Interval interval, Integer duration) {
        // cases are positions in the Interval enum
        switch (interval.ordinal()) {
            case 9:
                if (duration == 3600000) {
                    return Arrays.asList(15000);
                }
                break;
            case 10:
                if (duration == 7200000) {
                    return Arrays.asList(15000);
                }
                break;
            case 11:
            case 12:
                break;
            case 13:
                if (duration == 18000000) {
                    return Arrays.asList(15000);
                }
                break;
            case 14:
                if (duration == 36000000) {
                    return Arrays.asList(15000);
                }
                break;
            case 15:
                if (duration == 86400000) {
                    return Arrays.asList(15000);
                }
                break;
            case 16:
            case 17:
            case 18:
                break;
            default:
                return Arrays.asList(15000);
        }
        return Arrays.asList(15000, 30000);
    }

    public static List<Integer> getRecordNormalSupportRecordDurationList(ClickType clickType) {
        // ShutDownClick drops the 300000 option; every other click type, including null, gets all
        // four values.
        if (clickType == ClickType.ShutDownClick) {
            return Arrays.asList(15000, 30000, 60000);
        } else {
            return Arrays.asList(15000, 30000, 60000, 300000);
        }
    }

    /**
     * The same two values for every mode setting, since the method takes no input.
     */
    public static List<Integer> getSlowMotionSupportRecordDurationList() {
        return Arrays.asList(15000, 30000);
    }
}
