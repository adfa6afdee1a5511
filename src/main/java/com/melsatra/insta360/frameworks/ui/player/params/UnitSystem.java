package com.melsatra.insta360.frameworks.ui.player.params;

/**
 * 标尺单位制
 */
public enum UnitSystem {

    /**
     * 英制
     * <br/> 英尺<br/>{@code 1 foot = 12 inches}
     * <br/> 英寸<br/>{@code 1 inch = 25.4 millimeters}
     */
    BRITISH,

    /**
     * 公制
     * <br/> 米（厘米 / 毫米）<br/>{@code 1 meter = 100 centimeters = 1000 millimeters}
     */
    METRIC

}
