package com.melsatra.insta360.frameworks.ui.player.interpolation;

/**
 * The interpolators a record can name, each by its stored name.
 */
public enum Insta360InterpolatorEnum {
    LINEAR("linear"),
    QUARTIC_EASE_IN("quarticEaseIn"),
    QUARTIC_EASE_OUT("quarticEaseOut"),
    QUARTIC_EASE_IN_OUT("quarticEaseInOut"),
    SLIP_IN_SLIP_OUT_INTERPOLATOR("slipInSlipOut");

    private final String mEnumName;

    Insta360InterpolatorEnum(String enumName) {
        mEnumName = enumName;
    }

    public String getEnumName() {
        return mEnumName;
    }

    /** The entry with that name; LINEAR for null or an unknown name. */
    public static Insta360InterpolatorEnum getInsta360InterpolatorEnumByName(String name) {
        for (Insta360InterpolatorEnum value : values()) {
            if (value.mEnumName.equals(name)) {
                return value;
            }
        }
        return LINEAR;
    }
}
