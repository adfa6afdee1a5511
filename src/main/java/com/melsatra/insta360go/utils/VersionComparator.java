/*
 * Orders dotted version strings by comparing a fixed number of numeric parts from left to right.
 */
package com.melsatra.insta360go.utils;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Compare the size of the two versions
 */
public class VersionComparator implements Comparator<String> {

    /**
     * Number of parts a version must have; set it before comparing, since parseVersion sizes both
     * arrays from it.
     */
    private int mVersionSize = 3;

    public VersionComparator setVersionSize(int versionSize) {
        this.mVersionSize = versionSize;
        return this;
    }

    @Override
    public int compare(String s1, String s2) {
        Long version1[] = parseVersion(s1);
        Long version2[] = parseVersion(s2);
        // Both arrays hold mVersionSize entries, so indexing version2 by version1's length stays
        // in range. Parts compare as numbers, not text, e.g. "1.2.3" against "1.10.0" returns -1
        // because 2 < 10.
        for (int i = 0; i < version1.length; i++) {
            if (version1[i] < version2[i]) {
                return -1;
            } else if (version1[i] > version2[i]) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * A null string, a wrong part count or a non-numeric part yields all zeros, so such versions
     * compare equal to each other and to "0.0.0". Extra parts overrun the array and are caught
     * like parse errors.
     */
    private Long[] parseVersion(String versionString) {
        boolean success = true;
        Long version[] = new Long[mVersionSize];
        if (versionString == null) {
            success = false;
        }
        String inputArray[] = versionString == null ? new String[0] : versionString.split("\\.");
        if (inputArray.length != mVersionSize) {
            success = false;
        }
        try {
            for (int i = 0; i < inputArray.length; i++) {
                version[i] = Long.parseLong(inputArray[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        if (!success) {
            Arrays.fill(version, 0L);
        }
        return version;
    }

}
