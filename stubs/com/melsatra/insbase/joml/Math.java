/* Stand-in for the vendor math library's helpers. */
package com.melsatra.insbase.joml;

public class Math {
    public static int min(int a, int b) {
        return a < b ? a : b;
    }
}
