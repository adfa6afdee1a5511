package com.melsatra.insta360.frameworks.ui.player.utils;

/**
 * Small helpers on screen ratios and euler angles shared by the players and exporters.
 */
public class GeneralParamsUtils {

    private static final double TWO_PI = Math.PI * 2;

    private GeneralParamsUtils() {
    }

    /** Whether a rotation by rotateDegree (when rotation applies) swaps width and height. */
    public static boolean switchWidthAndHeight(boolean rotateEnabled, int rotateDegree) {
        return rotateEnabled && Math.abs(rotateDegree) % 180 == 90;
    }

    /** The two values swapped when needSwitch, else the same array. */
    public static int[] switchValueIfNeeded(int[] values, boolean needSwitch) {
        if (!needSwitch || values == null || values.length < 2) {
            return values;
        }
        return new int[]{values[1], values[0]};
    }

    /** The angle (radians) plus or minus whole turns that lies within half a turn of reference. */
    public static float formatEuler(float angle, float reference) {
        double result = angle;
        while (result - reference > Math.PI) {
            result -= TWO_PI;
        }
        while (result - reference < -Math.PI) {
            result += TWO_PI;
        }
        return (float) result;
    }

    /** The ratio reduced by its greatest common divisor, e.g. 1920x1080 to 16:9. */
    public static int[] getSimplifiedScreenRatio(int[] ratio) {
        int a = Math.abs(ratio[0]);
        int b = Math.abs(ratio[1]);
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a == 0 ? ratio.clone() : new int[]{ratio[0] / a, ratio[1] / a};
    }
}
