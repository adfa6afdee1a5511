/*
 * Default thumbnail width, height, distance and field of view as static constants; the private
 * constructor keeps the class from being instantiated.
 */
package com.melsatra.insta360.frameworks.export.thumb;

public class ThumbConstants {

    public final static int DEFAULT_THUMB_WIDTH = 256;
    public final static int DEFAULT_THUMB_HEIGHT = 256;
    public final static int DEFAULT_THUMB_DISTANCE = 0;
    public final static int DEFAULT_THUMB_FOV = 90;


    private ThumbConstants() {

    }

}
