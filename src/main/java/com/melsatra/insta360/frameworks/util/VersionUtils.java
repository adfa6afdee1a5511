package com.melsatra.insta360.frameworks.util;

public class VersionUtils {

    /**
     * Compares dotted versions ("v1.0.7", "1.0.10") part by part: negative, 0 or positive like
     * Comparator.compare.
     */
    public static int compare(String version1, String version2) {
        return new VersionComparator().compare(version1, version2);
    }
}
