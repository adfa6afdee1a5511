/*
 * Integer codes for pixel formats (gray, BGR, NV21, RGBA, RGB); IMAGEMODE_COUNT equals the number
 * of formats, five.
 */
package com.megvii.facepp.sdk;

public class ImageMode {

    public static final int IMAGEMODE_GRAY = 0;
    public static final int IMAGEMODE_BGR = 1;
    public static final int IMAGEMODE_NV21 = 2;
    public static final int IMAGEMODE_RGBA = 3;
    public static final int IMAGEMODE_RGB = 4;
    public static final int IMAGEMODE_COUNT = 5;
}
