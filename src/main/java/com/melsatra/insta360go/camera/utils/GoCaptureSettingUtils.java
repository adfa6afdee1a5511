/*
 * Maps each capture-mode group to its modes and stores one chosen mode per group, then keys every
 * other capture value by that chosen mode, so switching the mode swaps in a different set of
 * remembered values. Most public methods that take a CaptureMode first resolve it through getMode,
 * then read or write a preference named capture_setting_<MODE>_<field>. Some option lists are
 * fixed here and others come from CaptureUtils, built from stored values such as the interval,
 * speed factor or record duration, so a list and a getter's default can change after an earlier
 * setter runs. Getters fall back to a default when nothing is stored.
 */
package com.melsatra.insta360go.camera.utils;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.camera.settings.CaptureSetting;
import com.melsatra.insta360go.camera.settings.EVInterval;
import com.melsatra.insta360go.camera.settings.Interval;
import com.melsatra.insta360go.camera.settings.Mode;
import com.melsatra.insta360go.setting.cameraMoreOption.ClickType;

import java.util.Arrays;
import java.util.List;

/**
 * Capture settings of the capture screen, kept in preferences per mode. Each capture-mode group (photo, video,
 * timelapse) remembers its selected mode; the per-group getters and setters act on that mode. Durations in ms.
 */
public class GoCaptureSettingUtils {

    /**
     * Each group lists its modes in display order, and the first one is what getMode returns when
     * no valid choice is stored.
     */
    public enum CaptureMode {
        CAPTURE(R.string.capture_mode_capture_normal, Mode.CAPTURE_NORMAL, Mode.HDR_CAPTURE, Mode.INTERVAL_CAPTURE),
        RECORD(R.string.capture_mode_record, Mode.RECORD_NORMAL, Mode.SLOW_MOTION, Mode.INTERVAL_RECORD),
        TIMELAPSE(R.string.capture_mode_timelapse, Mode.TIMELAPSE, Mode.STATIC_TIMELAPSE);

        /**
         * String resource id of the group's display name.
         */
        public final int mNameRes;
        /**
         * A fixed-size list backed by the constructor's varargs array; it is package-private, so
         * only this package reads it directly.
         */
        final List<Mode> mModes;

        CaptureMode(int nameRes, Mode... modes) {
            mNameRes = nameRes;
            mModes = Arrays.asList(modes);
        }
    }

    /**
     * Shared by the group-mode keys and by every per-mode key built in key().
     */
    private static final String PREFIX = "capture_setting_";

    /**
     * Builds per-mode keys, e.g. mode INTERVAL_CAPTURE with name interval gives
     * capture_setting_INTERVAL_CAPTURE_interval; because the enum name is part of the key,
     * renaming a Mode constant leaves its stored values under the old key.
     */
    private static String key(Mode mode, String name) {
        return PREFIX + mode.name() + "_" + name;
    }

    /* ---------- modes ---------- */

    public static List<Mode> getSupportedModeList(CaptureMode captureMode) {
        // Returns the group's own list rather than a copy; it is fixed-size, so add or remove on
        // it throws UnsupportedOperationException.
        return captureMode.mModes;
    }

    public static Mode getMode(CaptureMode captureMode) {
        // The group's choice is stored by enum name under capture_setting_<GROUP>_mode, a key that
        // does not go through key().
        String name = SharedPreferenceUtils.getString(PREFIX + captureMode.name() + "_mode", null);
        // A stored name that is not one of this group's modes, or no stored name at all, matches
        // nothing here and falls through to the first mode; e.g. RECORD with nothing stored yields
        // RECORD_NORMAL.
        for (Mode mode : captureMode.mModes) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return captureMode.mModes.get(0);
    }

    public static void setMode(CaptureMode captureMode, Mode mode) {
        // Stores the name without checking that the mode belongs to the group; getMode then falls
        // back to the group's first mode if it does not.
        SharedPreferenceUtils.setString(PREFIX + captureMode.name() + "_mode", mode.name());
    }

    public static List<CaptureSetting> getSupportedCaptureSettingList(CaptureMode captureMode) {
        // Follows the last setMode call for the group, or its first mode if none was made.
        return getSupportedCaptureSettingList(getMode(captureMode));
    }

    public static List<CaptureSetting> getSupportedCaptureSettingList(Mode mode) {
        // Every case, including the default, puts MODE first, and the remaining settings follow in
        // the order they are listed; a mode not named here gets only MODE.
        switch (mode) {
            case CAPTURE_NORMAL:
                return Arrays.asList(CaptureSetting.MODE, CaptureSetting.LATENCY, CaptureSetting.RAW, CaptureSetting.NIGHT_VIEW_MODE);
            case HDR_CAPTURE:
                return Arrays.asList(CaptureSetting.MODE, CaptureSetting.LATENCY, CaptureSetting.EV_INTERVAL, CaptureSetting.RAW);
            case INTERVAL_CAPTURE:
                return Arrays.asList(CaptureSetting.MODE, CaptureSetting.INTERVAL, CaptureSetting.CAPTURE_DURATION, CaptureSetting.CAPTURE_COUNT, CaptureSetting.RAW);
            case RECORD_NORMAL:
                return Arrays.asList(CaptureSetting.MODE, CaptureSetting.RECORD_DURATION, CaptureSetting.LOG, CaptureSetting.DASHBOARD);
            case SLOW_MOTION:
                return Arrays.asList(CaptureSetting.MODE, CaptureSetting.RECORD_DURATION);
            case INTERVAL_RECORD:
                return Arrays.asList(CaptureSetting.MODE, CaptureSetting.INTERVAL, CaptureSetting.RECORD_DURATION, CaptureSetting.RECORD_PER_DURATION, CaptureSetting.RECORD_COUNT);
            case TIMELAPSE:
                return Arrays.asList(CaptureSetting.MODE, CaptureSetting.SPEED_FACTOR, CaptureSetting.RECORD_DURATION, CaptureSetting.FINAL_DURATION);
            case STATIC_TIMELAPSE:
                return Arrays.asList(CaptureSetting.MODE, CaptureSetting.INTERVAL, CaptureSetting.RECORD_DURATION, CaptureSetting.FINAL_DURATION);
            default:
                return Arrays.asList(CaptureSetting.MODE);
        }
    }

    /* ---------- option lists ---------- */

    public static List<Integer> getSupportedLatencyList() {
        // The same choices for every mode; 0 is also the getLatency default.
        return Arrays.asList(0, 3, 5, 10);
    }

    public static List<EVInterval> getSupportedEVIntervalList(CaptureMode captureMode) {
        // Every EVInterval constant, whatever the group.
        return Arrays.asList(EVInterval.values());
    }

    public static List<Interval> getSupportedIntervalList(CaptureMode captureMode) {
        return getSupportedIntervalList(getMode(captureMode));
    }

    public static List<Interval> getSupportedIntervalList(Mode mode) {
        // The first entry of each list is the default getInterval uses when nothing is stored,
        // e.g. STATIC_TIMELAPSE starts at INTERVAL_15 and INTERVAL_RECORD at INTERVAL_60; modes
        // without an interval setting get the single INTERVAL_3.
        switch (mode) {
            case INTERVAL_CAPTURE:
                return Arrays.asList(Interval.INTERVAL_3, Interval.INTERVAL_5, Interval.INTERVAL_10, Interval.INTERVAL_20,
                        Interval.INTERVAL_30, Interval.INTERVAL_60, Interval.INTERVAL_120);
            case STATIC_TIMELAPSE:
                return Arrays.asList(Interval.INTERVAL_15, Interval.INTERVAL_20, Interval.INTERVAL_30, Interval.INTERVAL_60, Interval.INTERVAL_120);
            case INTERVAL_RECORD:
                return Arrays.asList(Interval.INTERVAL_60, Interval.INTERVAL_120, Interval.INTERVAL_180, Interval.INTERVAL_240,
                        Interval.INTERVAL_300, Interval.INTERVAL_600, Interval.INTERVAL_1800, Interval.INTERVAL_3600,
                        Interval.INTERVAL_43200, Interval.INTERVAL_86400);
            default:
                return Arrays.asList(Interval.INTERVAL_3);
        }
    }

    public static List<Integer> getSupportCaptureDurationList(CaptureMode captureMode) {
        // Built from the stored or default interval, so after setInterval this list can change
        // while a previously stored capture duration stays as it was.
        return CaptureUtils.getIntervalCaptureSupportCaptureDurationList(getInterval(captureMode));
    }

    public static List<Integer> getSupportRecordDurationList(CaptureMode captureMode) {
        return getSupportRecordDurationList(getMode(captureMode));
    }

    private static List<Integer> getSupportRecordDurationList(Mode mode) {
        // The interval and timelapse lists depend on the mode's stored interval or speed factor,
        // read through the private per-mode getters; any mode not named, STATIC_TIMELAPSE
        // included, takes the default branch.
        switch (mode) {
            case RECORD_NORMAL:
                return CaptureUtils.getRecordNormalSupportRecordDurationList(ClickType.Click);
            case SLOW_MOTION:
                return CaptureUtils.getSlowMotionSupportRecordDurationList();
            case INTERVAL_RECORD:
                return CaptureUtils.getIntervalRecordSupportRecordDurationList(getInterval(mode));
            case TIMELAPSE:
                return CaptureUtils.getTimelapseSupportRecordDurationList(getSpeedFactor(mode));
            default:
                return CaptureUtils.getStaticTimelapseSupportRecordDurationList(getInterval(mode));
        }
    }

    /**
     * Built from both the interval and the record duration of the current mode, so changing either
     * of them can change this list.
     */
    public static List<Integer> getSupportRecordPerDurationList(CaptureMode captureMode) {
        Mode mode = getMode(captureMode);
        return CaptureUtils.getIntervalRecordSupportRecordPerDuration(getInterval(mode), getRecordDuration(mode));
    }

    public static List<Integer> getSupportSpeedFactorList(CaptureMode captureMode) {
        return getSupportSpeedFactorList(getMode(captureMode));
    }

    public static List<Integer> getSupportSpeedFactorList(Mode mode) {
        // The same three factors for every mode; 6, the first, is also the getSpeedFactor default.
        return Arrays.asList(6, 15, 30);
    }

    public static boolean getIsSupportRaw(Mode mode, Interval interval, Integer captureDuration) {
        // Outside interval capture RAW depends on the mode alone: true for CAPTURE_NORMAL and
        // HDR_CAPTURE, false for every other mode.
        if (mode != Mode.INTERVAL_CAPTURE) {
            return mode == Mode.CAPTURE_NORMAL || mode == Mode.HDR_CAPTURE;
        }
        // For interval capture, CaptureUtils decides from the given interval and capture duration.
        return CaptureUtils.isIntervalCaptureSupportRAW(interval, captureDuration);
    }

    /* ---------- values ---------- */

    public static int getLatency(CaptureMode captureMode) {
        // Reads the latency stored for the group's current mode, or 0 when unset.
        return SharedPreferenceUtils.getInt(key(getMode(captureMode), "latency"), 0);
    }

    public static void setLatency(CaptureMode captureMode, Integer latency) {
        SharedPreferenceUtils.setInt(key(getMode(captureMode), "latency"), latency);
    }

    public static EVInterval getEVInterval(CaptureMode captureMode) {
        String name = SharedPreferenceUtils.getString(key(getMode(captureMode), "ev_interval"), null);
        // EV_INTERVAL_1 when unset; a stored name that no longer matches an EVInterval constant
        // makes valueOf throw IllegalArgumentException.
        return name == null ? EVInterval.EV_INTERVAL_1 : EVInterval.valueOf(name);
    }

    public static void setEVInterval(CaptureMode captureMode, EVInterval evInterval) {
        setEVInterval(getMode(captureMode), evInterval);
    }

    public static void setEVInterval(Mode mode, EVInterval evInterval) {
        // A null value is ignored, which leaves the previous choice in place.
        if (evInterval != null) {
            SharedPreferenceUtils.setString(key(mode, "ev_interval"), evInterval.name());
        }
    }

    public static Interval getInterval(CaptureMode captureMode) {
        return getInterval(getMode(captureMode));
    }

    private static Interval getInterval(Mode mode) {
        String name = SharedPreferenceUtils.getString(key(mode, "interval"), null);
        // When unset, falls back to the first interval in the mode's supported list; as with the
        // EV interval, an unknown stored name makes valueOf throw.
        return name == null ? getSupportedIntervalList(mode).get(0) : Interval.valueOf(name);
    }

    public static void setInterval(CaptureMode captureMode, Interval interval) {
        setInterval(getMode(captureMode), interval);
    }

    public static void setInterval(Mode mode, Interval interval) {
        if (interval != null) {
            SharedPreferenceUtils.setString(key(mode, "interval"), interval.name());
        }
    }

    public static Integer getCaptureDuration(CaptureMode captureMode) {
        Mode mode = getMode(captureMode);
        // The default is the first capture duration that CaptureUtils allows for the current
        // interval, so an unset duration follows the interval, while a stored one is returned as
        // it is even after the interval changes.
        return SharedPreferenceUtils.getInt(key(mode, "capture_duration"),
                CaptureUtils.getIntervalCaptureSupportCaptureDurationList(getInterval(mode)).get(0));
    }

    public static void setCaptureDuration(CaptureMode captureMode, Integer duration) {
        setCaptureDuration(getMode(captureMode), duration);
    }

    public static void setCaptureDuration(Mode mode, Integer duration) {
        SharedPreferenceUtils.setInt(key(mode, "capture_duration"), duration);
    }

    public static Integer getRecordDuration(CaptureMode captureMode) {
        return getRecordDuration(getMode(captureMode));
    }

    private static Integer getRecordDuration(Mode mode) {
        // -1 marks an unset value.
        Integer value = SharedPreferenceUtils.getInt(key(mode, "record_duration"), -1);
        if (value == -1) {
            // Interval and timelapse modes default to their first allowed duration, and other
            // modes to 15000, i.e. 15 s; this does not recurse, since the list builders read only
            // the interval or speed factor and never the record duration.
            value = mode == Mode.INTERVAL_RECORD || mode == Mode.TIMELAPSE || mode == Mode.STATIC_TIMELAPSE
                    ? getSupportRecordDurationList(mode).get(0) : 15000;
        }
        return value;
    }

    public static void setRecordDuration(CaptureMode captureMode, Integer duration) {
        setRecordDuration(getMode(captureMode), duration);
    }

    public static void setRecordDuration(Mode mode, Integer duration) {
        SharedPreferenceUtils.setInt(key(mode, "record_duration"), duration);
    }

    public static int getRecordPerDuration(CaptureMode captureMode) {
        // 15000 (15 s) when unset; the value is not checked against
        // getSupportRecordPerDurationList.
        return SharedPreferenceUtils.getInt(key(getMode(captureMode), "record_per_duration"), 15000);
    }

    public static void setRecordPerDuration(CaptureMode captureMode, Integer duration) {
        setRecordPerDuration(getMode(captureMode), duration);
    }

    public static void setRecordPerDuration(Mode mode, Integer duration) {
        SharedPreferenceUtils.setInt(key(mode, "record_per_duration"), duration);
    }

    public static int getSpeedFactor(CaptureMode captureMode) {
        return getSpeedFactor(getMode(captureMode));
    }

    private static int getSpeedFactor(Mode mode) {
        // 6 when unset.
        return SharedPreferenceUtils.getInt(key(mode, "speed_factor"), 6);
    }

    public static void setSpeedFactor(CaptureMode captureMode, Integer speedFactor) {
        setSpeedFactor(getMode(captureMode), speedFactor);
    }

    public static void setSpeedFactor(Mode mode, Integer speedFactor) {
        SharedPreferenceUtils.setInt(key(mode, "speed_factor"), speedFactor);
    }

    public static boolean getIsRawMode(CaptureMode captureMode) {
        // false when unset; nothing here checks it against getIsSupportRaw.
        return SharedPreferenceUtils.getBoolean(key(getMode(captureMode), "raw"), false);
    }

    public static void setRawMode(CaptureMode captureMode, boolean raw) {
        setRawMode(getMode(captureMode), raw);
    }

    public static void setRawMode(Mode mode, boolean raw) {
        SharedPreferenceUtils.setBoolean(key(mode, "raw"), raw);
    }

    public static boolean getIsLogMode(CaptureMode captureMode) {
        // false when unset.
        return SharedPreferenceUtils.getBoolean(key(getMode(captureMode), "log"), false);
    }

    public static void setLogMode(CaptureMode captureMode, boolean log) {
        setLogMode(getMode(captureMode), log);
    }

    public static void setLogMode(Mode mode, boolean log) {
        SharedPreferenceUtils.setBoolean(key(mode, "log"), log);
    }

    public static boolean getIsDashboardOpened(CaptureMode captureMode) {
        // false when unset.
        return SharedPreferenceUtils.getBoolean(key(getMode(captureMode), "dashboard"), false);
    }

    public static void setDashboardOpened(CaptureMode captureMode, boolean opened) {
        // Written only under the group's current mode; unlike the other setters it has no Mode
        // overload.
        SharedPreferenceUtils.setBoolean(key(getMode(captureMode), "dashboard"), opened);
    }

    /** Exposure mode: 0 normal, 4 night view. */
    public static int getExposureMode(CaptureMode captureMode) {
        // Reads 0 when unset.
        return SharedPreferenceUtils.getInt(key(getMode(captureMode), "exposure_mode"), 0);
    }

    public static void setExposureMode(CaptureMode captureMode, int exposureMode) {
        setExposureMode(getMode(captureMode), exposureMode);
    }

    public static void setExposureMode(Mode mode, int exposureMode) {
        SharedPreferenceUtils.setInt(key(mode, "exposure_mode"), exposureMode);
    }
}
