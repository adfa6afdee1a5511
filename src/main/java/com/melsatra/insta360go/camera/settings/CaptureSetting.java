/*
 * Lists the capture setting items, each pairing an icon resource, a second resource id and a flag
 * marking it as special. The first group, through NIGHT_VIEW_MODE, passes a string resource as the
 * name, while the group from BITRATE on passes a checked and a normal drawable instead. Callers
 * read the values through the three getters; nothing else is computed.
 */
package com.melsatra.insta360go.camera.settings;

import com.melsatra.insta360go.R;

public enum CaptureSetting {

    MODE(R.drawable.ic_capture_setting_mode, R.string.capture_setting_mode_name, false),
    CAPTURE_DURATION(R.drawable.ic_capture_setting_capture_duration, R.string.capture_setting_capture_duration_name, false),
    RECORD_DURATION(R.drawable.ic_capture_setting_recrod_time, R.string.capture_setting_record_duration_name, false),
    SPEED_FACTOR(R.drawable.ic_capture_setting_speed_factor, R.string.capture_setting_speed_factor_name, false),
    RECORD_PER_DURATION(R.drawable.ic_capture_setting_record_per_duration, R.string.capture_setting_record_per_duration_name, false),
    /**
     * FINAL_DURATION reuses the record count icon, so changing that drawable changes both items.
     */
    FINAL_DURATION(R.drawable.ic_capture_setting_record_count, R.string.capture_setting_final_duration_name, false),

    CAPTURE_COUNT(R.drawable.ic_capture_setting_capture_count, R.string.capture_setting_capture_count_name, false),
    RECORD_COUNT(R.drawable.ic_capture_setting_record_count, R.string.capture_setting_record_count_name, false),
    EV_INTERVAL(R.drawable.ic_capture_setting_ev_interval, R.string.capture_setting_ev_interval_name, false),

    LATENCY(R.drawable.ic_capture_setting_latency, R.string.capture_setting_latency_name, false),

    /**
     * Exactly five items are special: LOG, RAW, DASHBOARD, NIGHT_VIEW_MODE and GSV.
     */
    LOG(R.drawable.ic_capture_setting_log, R.string.capture_setting_log_name, true),
    RAW(R.drawable.ic_capture_setting_raw, R.string.capture_setting_raw_name, true),
    DASHBOARD(R.drawable.ic_capture_setting_dashboard, R.string.capture_setting_dashboard_name, true),
    INTERVAL(R.drawable.ic_capture_setting_interval, R.string.capture_setting_interval_name, false),
    NIGHT_VIEW_MODE(R.drawable.ic_capture_setting_night_view_mode, R.string.capture_setting_night_view_mode_name, true),

    /**
     * From here on the second argument is a drawable, so getIconResId returns the checked icon and
     * getNameResId returns the normal-state icon rather than a string id.
     */
    BITRATE(R.drawable.ic_capture_bitrate_checked, R.drawable.ic_capture_bitrate_normal, false),
    EXPOSURE(R.drawable.ic_exposure_checked, R.drawable.ic_exposure_normal, false),
    EV(R.drawable.ic_capture_ev_checked, R.drawable.ic_capture_ev_normal, false),
    WB(R.drawable.ic_wb_checked, R.drawable.ic_wb_normal, false),
    SHUTTER(R.drawable.ic_shutter_checked, R.drawable.ic_shutter_normal, false),
    ISO(R.drawable.ic_capture_iso_checked, R.drawable.ic_capture_iso_normal, false),
    /**
     * ISO_TOP_LIMIT shares ISO's icons, and SHUTTER_MODE shares SHUTTER's, so these pairs look the
     * same wherever only icons are shown.
     */
    ISO_TOP_LIMIT(R.drawable.ic_capture_iso_checked, R.drawable.ic_capture_iso_normal, false),
    SHUTTER_MODE(R.drawable.ic_shutter_checked, R.drawable.ic_shutter_normal, false),
    RESOLUTION(R.drawable.ic_capture_resolution_checked, R.drawable.ic_capture_resolution_normal, false),
    FPS(R.drawable.ic_capture_fps_checked, R.drawable.ic_capture_fps_unchecked, false),
    BURST_RATE(R.drawable.ic_capture_burst_rate_checked, R.drawable.ic_capture_burst_rate_unchecked, false),

    GSV(R.drawable.ic_capture_gsv_checked, R.drawable.ic_capture_gsv_unchecked, true);

    /**
     * Icon resource of the setting item.
     */
    private int mIconResId;

    /**
     * Name resource of the setting item.
     */
    private int mNameResId;

    /**
     * Flag of whether special capture setting item.
     */
    private boolean mIsSpecial;

    /**
     * Constructor of setting Enum.
     */
    CaptureSetting(int iconResId, int nameResId, boolean isSpecial) {
        // The values are fixed when each constant is created, and no setter exists, so they never
        // change at runtime.
        this.mIconResId = iconResId;
        this.mNameResId = nameResId;
        this.mIsSpecial = isSpecial;
    }

    /**
     * Get icon resource id.
     *
     * @return icon resource id
     */
    public int getIconResId() {
        return mIconResId;
    }

    /**
     * Get name resource id.
     *
     * @return name resource id
     */
    public int getNameResId() {
        // For entries from BITRATE on this id points to a drawable, so passing it to a string
        // lookup would not find a string.
        return mNameResId;
    }

    /**
     * Return whether current setting is special.
     *
     * @return special or not
     */
    public boolean isSpecial() {
        // True only for the five items flagged above; every other entry returns false.
        return mIsSpecial;
    }
}
