package com.melsatra.insta360go.camera.settings;

/**
 * Interval options in milliseconds. The largest, 86400000, still fits in an int, whose maximum is
 * 2147483647.
 */
public enum Interval {

    /**
     * The other suffixes give seconds. This one is half a second, 500 ms.
     */
    INTERVAL_1_2(500, "0.5s"),

    INTERVAL_1(1000, "1s"),

    INTERVAL_2(2000, "2s"),

    INTERVAL_3(3000, "3s"),

    INTERVAL_5(5000, "5s"),

    INTERVAL_10(10000, "10s"),

    INTERVAL_15(15000, "15s"),

    INTERVAL_20(20000, "20s"),

    INTERVAL_30(30000, "30s"),

    INTERVAL_60(60000, "1min"),

    INTERVAL_120(120000, "2min"),

    INTERVAL_180(180000, "3min"),

    INTERVAL_240(240000, "4min"),

    INTERVAL_300(300000, "5min"),

    INTERVAL_600(600000, "10min"),

    INTERVAL_1800(1800000, "30min"),

    INTERVAL_3600(3600000, "1hr"),

    INTERVAL_43200(43200000, "12hr"),

    INTERVAL_86400(86400000, "24hr");

    /**
     * Interval value in milliseconds.
     */
    public int mValue;

    /**
     * Each interval corresponding to a name.
     */
    public String mName;

    /**
     * Constructor of Interval Enum.
     *
     * @param value: int
     * @param name:  String
     */
    Interval(int value, String name) {
        this.mValue = value;
        this.mName = name;
    }

    /**
     * Get Interval for value.
     *
     * @return Interval
     */
    public static Interval getIntervalForValue(int value) {
        // Linear search through values(). Only an exact match is found, so for example 1500
        // returns null.
        for (Interval interval : Interval.values()) {
            if (interval.mValue == value) {
                return interval;
            }
        }
        return null;
    }
}
