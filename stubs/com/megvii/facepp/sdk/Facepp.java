/* Stand-in for the face SDK's detector (native code that can't be had here): no license is ever
 * valid, init reports the license error and detection finds no faces. */
package com.megvii.facepp.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

public class Facepp {
    private FaceppConfig config = new FaceppConfig();

    public static class Face {
        public float confidence;
        public Rect rect = new Rect();
        public float age;
        public float male;
        public float female;
        public PointF[] points = new PointF[0];
    }

    public static class FaceppConfig {
        public int detectionMode;
        public boolean isSmooth;
        public int rotation;
        public float face_confidence_filter;
    }

    /** Auth type read from the license bytes: 2 = offline, 1 = online, 0 = no license. */
    public static int getSDKAuthType(byte[] licence) {
        if (licence == null || licence.length == 0) return 0;
        return 1;
    }

    public static String getAbilitiesString(byte[] licence) {
        return "";
    }

    public static String getVersion() {
        return "0.0.0";
    }

    public static String getJenkinsNumber() {
        return "0";
    }

    /** No license can be verified here, so it is always expired. */
    public static long getApiExpirationMillis(Context context, byte[] licence) {
        return 0L;
    }

    public String init(Context context, byte[] licence, int maxFaces) {
        return RetureCode.getErrorType(103);
    }

    public FaceppConfig getFaceppConfig() {
        return config;
    }

    public void setFaceppConfig(FaceppConfig config) {
        this.config = config;
    }

    public Face[] detect(byte[] image, int width, int height, int imageMode) {
        return new Face[0];
    }

    public void getAgeGender(Face face) {
    }

    public void release() {
    }
}
