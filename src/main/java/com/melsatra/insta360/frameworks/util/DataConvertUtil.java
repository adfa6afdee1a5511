package com.melsatra.insta360.frameworks.util;

public class DataConvertUtil {

    /**
     * 0 for null or text that is not a decimal int.
     */
    public static int string2int(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 0 for null.
     */
    public static long primitive(Long value) {
        return value == null ? 0L : value;
    }
}
