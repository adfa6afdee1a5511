/*
 * Null-safe string checks: a blank test, and a case-insensitive suffix test that uses
 * String.regionMatches when both arguments are Strings and a character-by-character loop for other
 * CharSequences.
 */
package com.melsatra.insta360.frameworks.util;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean endsWithIgnoreCase(CharSequence str, CharSequence suffix) {
        if (str == null || suffix == null) {
            // Two nulls count as a match; a single null does not.
            return str == suffix;
        }
        if (suffix.length() > str.length()) {
            return false;
        }
        // The suffix is compared against the tail of str: "photo.JPG" (length 9) against ".jpg"
        // (length 4) starts at offset 5.
        int strOffset = str.length() - suffix.length();
        return regionMatches(str, strOffset, suffix, suffix.length());
    }

    private static boolean regionMatches(CharSequence cs, int thisStart,
                                         CharSequence substring, int length) {
        if (cs instanceof String && substring instanceof String) {
            return ((String) cs).regionMatches(true, thisStart, (String) substring, 0, length);
        }
        int index1 = thisStart;
        int index2 = 0;
        int tmpLen = length;

        if ((thisStart < 0) || (length < 0)) {
            return false;
        }
        if (cs.length() - thisStart < length) {
            return false;
        }
        if (substring.length() < length) {
            return false;
        }

        while (tmpLen-- > 0) {
            char c1 = cs.charAt(index1++);
            char c2 = substring.charAt(index2++);

            if (c1 == c2) {
                continue;
            }

            // Both upper and lower case are compared, because some characters match in only one of
            // the two directions.
            char u1 = Character.toUpperCase(c1);
            char u2 = Character.toUpperCase(c2);
            if (u1 == u2) {
                continue;
            }

            if (Character.toLowerCase(c1) == Character.toLowerCase(c2)) {
                continue;
            }

            return false;
        }

        return true;
    }
}
