/*
 * Lists the supported shutter speeds from 1/8000 s to 120 s, each with its duration in seconds and
 * the label shown to the user, and finds the constant for a numeric duration.
 */
package com.melsatra.insta360go.camera.settings;

public enum Shutter {
    SHUTTER_1_8000(0.000125, "1/8000s"),
    SHUTTER_1_4000(0.00025, "1/4000s"),
    SHUTTER_1_2000(0.0005, "1/2000s"),

    SHUTTER_1_1000(0.001, "1/1000s"),
    SHUTTER_1_500(0.002, "1/500s"),
    SHUTTER_1_240(1.0 / 240, "1/240s"),
    SHUTTER_1_120(1.0 / 120, "1/120s"),
    SHUTTER_1_100(1.0 / 100, "1/100s"),
    SHUTTER_1_60(1.0 / 60, "1/60s"),
    SHUTTER_1_50(1.0 / 50, "1/50s"),
    SHUTTER_1_30(1.0 / 30, "1/30s"),

    SHUTTER_1_15(1.0 / 15, "1/15s"),
    SHUTTER_1_10(1.0 / 10, "1/10s"),
    SHUTTER_1_5(1.0 / 5, "1/5s"),
    SHUTTER_1_2(1.0 / 2, "1/2s"),
    SHUTTER_1(1.0, "1s"),
    SHUTTER_2(2.0, "2s"),
    SHUTTER_5(5.0, "5s"),
    SHUTTER_10(10.0, "10s"),
    SHUTTER_20(20.0, "20s"),
    SHUTTER_30(30.0, "30s"),
    SHUTTER_55(55.0, "55s"),
    SHUTTER_60(60.0, "60s"),
    SHUTTER_80(80.0, "80s"),
    SHUTTER_100(100.0, "100s"),
    SHUTTER_120(120.0, "120s");

    public double mValue;
    public String mName;

    Shutter(double value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Compares within 0.000001 rather than with == because fractions such as 1/240 are not exact
     * in a double. For example, 0.0041667 differs from 1/240 by about 3.3e-8 and matches
     * SHUTTER_1_240. The closest neighbours, 1/8000 and 1/4000, lie 0.000125 apart, so no input
     * matches two constants. Returns null for a duration not in the list.
     */
    public static Shutter getShutterForValue(double value) {
        for (Shutter shutter : values()) {
            if (Math.abs(shutter.mValue - value) < 0.000001) {
                return shutter;
            }
        }

        return null;
    }
}
