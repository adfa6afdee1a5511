package com.melsatra.insta360.frameworks.model.fitmode;

/**
 * Holds only constants; fit modes are passed around as these ints.
 */
public class FitMode {
    /**
     * contain 模式
     */
    public static final int Contain = 0x01;
    /**
     * fill 模式
     */
    public static final int Fill = 0x02;
    /**
     * cover 模式
     */
    public static final int Cover = 0x03;
}
