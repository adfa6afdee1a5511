package com.melsatra.insta360go.camera.settings;

/**
 * Burst rate options. mName is the label shown, and values() returns the constants in this order.
 */
public enum BurstRate {

    RATE_30_1("30/1"),
    RATE_30_2("30/2"),
    RATE_30_3("30/3"),
    RATE_30_6("30/6"),

    RATE_10_1("10/1"),
    RATE_10_2("10/2"),
    RATE_10_3("10/3"),

    RATE_5_1("5/1"),

    RATE_3_1("3/1");

    /**
     * Name of burst rate.
     */
    public String mName;

    /**
     * Constructor of BurstRate Enum.
     *
     * @param name display name
     */
    BurstRate(String name) {
        this.mName = name;
    }
}
