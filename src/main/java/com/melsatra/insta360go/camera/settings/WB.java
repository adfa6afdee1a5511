/*
 * Lists the white balance presets, pairing each numeric value 0 to 5 with its name resource and
 * two icons, and finds the preset for a numeric value.
 */
package com.melsatra.insta360go.camera.settings;

import com.melsatra.insta360go.R;

/**
 * 白平衡模式
 */

public enum WB {
    AUTO(0x0, R.string.wb_auto, R.drawable.ic_wb_auto_checked, R.drawable.ic_wb_auto_normal),
    INCANDESCENT(0x1, R.string.wb_incandescent, R.drawable.ic_wb_daylight_checked, R.drawable.ic_wb_daylight_normal),
    SUNRISE(0x2, R.string.wb_outdoor, R.drawable.ic_wb_outdoor_checked, R.drawable.ic_wb_outdoor_normal),
    FLUORESCENT(0x3, R.string.wb_fluorescent, R.drawable.ic_wb_light_checked, R.drawable.ic_wb_light_normal),
    SUNNY(0x4, R.string.wb_sunny, R.drawable.ic_wb_sun_checked, R.drawable.ic_wb_sun_normal),
    CLOUDY(0x5, R.string.wb_cloud, R.drawable.ic_wb_cloud_checked, R.drawable.ic_wb_cloud_normal);

    public int mValue;
    public int mNameResId;
    /**
     * Holds each preset's _checked drawable, while mIconResIdDisabled holds its _normal drawable.
     */
    public int mIconResIdEnabled;
    public int mIconResIdDisabled;

    WB(int value, int nameResId, int iconResIdEnabled, int iconResIdDisabled) {
        mValue = value;
        mNameResId = nameResId;
        mIconResIdEnabled = iconResIdEnabled;
        mIconResIdDisabled = iconResIdDisabled;
    }

    /**
     * Linear search over the six presets by mValue. Returns null for any value outside 0 to 5, so
     * callers must handle a missing preset.
     */
    public static WB getWBForValue(int value) {
        for (WB wb : values()) {
            if (wb.mValue == value) {
                return wb;
            }
        }
        return null;
    }
}
