package com.melsatra.insta360go.camera.settings;

import com.melsatra.insta360go.R;

/**
 * Exposure modes. mValue is the number matched by getExposureForValue, and each mode has separate
 * enabled and disabled icons.
 */
public enum Exposure {

    /**
     * When adding a constant, add its mValue to the switch in getExposureForValue as well, or the
     * lookup returns null.
     */
    AUTO(0, R.string.exposure_auto, R.drawable.ic_exposure_auto_checked, R.drawable.ic_exposure_auto_normal),

    ISO_FIRST(1, R.string.exposure_iso, R.drawable.ic_exposure_iso_checked, R.drawable.ic_exposure_iso_normal),

    SHUTTER_FIRST(2, R.string.exposure_shutter, R.drawable.ic_exposure_shutter_checked, R.drawable.ic_exposure_shutter_normal),

    MANUAL(3, R.string.exposure_manual, R.drawable.ic_exposure_manual_checked, R.drawable.ic_exposure_manual_normal);

    /**
     * Exposure value corresponding to an enum value.
     */
    public int mValue;

    /**
     * Exposure name corresponding to an enum value.
     */
    public int mNameResId;

    /**
     * Exposure icon corresponding.
     */
    public int mIconResIdEnabled;

    /**
     * Icon shown when the mode is disabled.
     */
    public int mIconResIdDisabled;

    /**
     * Constructor of Exposure Enum.
     *
     * @param value:          int
     * @param nameResId         name resource
     * @param iconResIdEnabled  icon when enabled
     * @param iconResIdDisabled icon when disabled
     */
    Exposure(int value, int nameResId, int iconResIdEnabled, int iconResIdDisabled) {
        this.mValue = value;
        this.mNameResId = nameResId;
        this.mIconResIdEnabled = iconResIdEnabled;
        this.mIconResIdDisabled = iconResIdDisabled;
    }

    /**
     * Reverse lookup of mValue. Values outside 0 to 3 return null, so callers must handle null.
     */
    public static Exposure getExposureForValue(int arg) {
        Exposure result;
        switch (arg) {
            case 0:
                result = AUTO;
                break;
            case 1:
                result = ISO_FIRST;
                break;
            case 2:
                result = SHUTTER_FIRST;
                break;
            case 3:
                result = MANUAL;
                break;
            default:
                result = null;
        }
        return result;
    }

}
