/*
 * Compares dotted version strings numerically, part by part, such as "1.10.0" against "1.9.3",
 * where 10 > 9 gives 1. Each string is parsed into mVersionSize longs, 3 by default. A null value,
 * a wrong part count or a non-numeric part becomes all zeros, so it compares equal to "0.0.0" and
 * lower than any valid version.
 */
package com.melsatra.insta360.frameworks.util;

import java.util.Arrays;
import java.util.Comparator;

public class VersionComparator implements Comparator<String> {
    private int mVersionSize = 3;

    public VersionComparator setVersionSize(int versionSize){
        mVersionSize = versionSize;
        return this;
    }

    @Override
    public int compare(String version1, String version2) {
        Long[] l1 = parseVersion(version1);
        Long[] l2 = parseVersion(version2);
        int result = 0;
        // Both arrays always have mVersionSize entries, so indexing l2 by l1's length stays in
        // range.
        for (int i = 0; i < l1.length; i++) {
            if (l1[i] < l2[i]) {
                result = -1;
                break;
            } else if (l1[i] > l2[i]) {
                result = 1;
                break;
            }
        }
        return result;
    }

    private Long[] parseVersion(String version) {
        Long[] values = new Long[mVersionSize];
        boolean correct = (version != null);
        if (!correct) {
            version = "";
        }
        if (version.contains("v")) {
            // Keeps the text after the first 'v', so "v1.2.3" becomes "1.2.3".
            version = version.split("v")[1];
        }
        String[] strings = version.split("\\.");
        // A part-count mismatch marks the version invalid, so "1.2" with size 3 becomes zeros.
        correct = correct && (strings.length == mVersionSize);
        try {
            for (int i = 0; i < strings.length; i++) {
                values[i] = Long.parseLong(strings[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A non-numeric part such as "1.2.x" ends parsing and zeroes the whole version.
            correct = false;
        }
        if (!correct) {
            // all zeros, sized like a valid version so both sides compare index by index
            values = new Long[mVersionSize];
            Arrays.fill(values, Long.valueOf(0));
        }
        return values;
    }
}
