/*
 * Declares the JNI entry points that EGGExtra calls, with the library loaded when the class
 * initializes. nativeInit returns a handle or an error code, and the other three methods take that
 * handle.
 */
package com.megvii.facepp.sdk.jni;

public class NativeEGGExtraAPI {

    static {
        System.loadLibrary("MegviiEGG-0.1.0");
    }

	public static native long nativeInit(byte[] model, int ability);

	public static native void nativeRelease(long nativeHandle);

	public static native float[] nativeRecognizeExpression(long nativeHandle,byte[] imgData,int imageMode, int imageWidth, int imageHeight, float[] points,int points_count);

	public static native float[] nativePredictGaze(long nativeHandle, byte[] imgData,int imageMode, int imageWidth, int imageHeight, float[] eye_points, int points_count);
}
