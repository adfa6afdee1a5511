package com.melsatra.insta360.frameworks.util;

/**
 * Converts view fields of view between the horizontal and vertical axis of a frame, and camera
 * distances between the player's units (Rajawali, as in the view-mode tables) and the renderer's
 * units (one renderer unit is 1000 player units).
 */
public class FovDistanceUtils {

    private static final float RAJAWALI_UNITS_PER_BMG_UNIT = 1000f;

    /**
     * Vertical fov (degrees) of a frame widthRatio:heightRatio whose horizontal fov is xFov.
     */
    public static double convertXFovToYFov(double xFov, int widthRatio, int heightRatio) {
        double halfX = Math.toRadians(xFov) / 2;
        return Math.toDegrees(2 * Math.atan(Math.tan(halfX) * heightRatio / widthRatio));
    }

    public static double convertXFovToYFov(float xFov, int widthRatio, int heightRatio) {
        return convertXFovToYFov((double) xFov, widthRatio, heightRatio);
    }

    public static double convertXFovToYFov(int xFov, int widthRatio, int heightRatio) {
        return convertXFovToYFov((double) xFov, widthRatio, heightRatio);
    }

    /**
     * Horizontal fov (degrees) of a frame widthRatio:heightRatio whose vertical fov is yFov.
     */
    public static double convertYFovToXFov(double yFov, int widthRatio, int heightRatio) {
        double halfY = Math.toRadians(yFov) / 2;
        return Math.toDegrees(2 * Math.atan(Math.tan(halfY) * widthRatio / heightRatio));
    }

    public static float convertRajawaliDistanceToBmgDistance(float rajawaliDistance) {
        return rajawaliDistance / RAJAWALI_UNITS_PER_BMG_UNIT;
    }

    public static float convertBmgDistanceToRajawaliDistance(float bmgDistance) {
        return bmgDistance * RAJAWALI_UNITS_PER_BMG_UNIT;
    }
}
