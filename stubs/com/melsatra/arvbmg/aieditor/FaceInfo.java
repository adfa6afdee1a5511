/* Stand-in for the render SDK's AI-editor face record (one detected face in a frame). */
package com.melsatra.arvbmg.aieditor;

public class FaceInfo {
    public int age;
    public float faceQulitity;
    public int gender;
    public int left;
    public int top;
    public int width;
    public int height;
    public int mood;
    public float moodConfidence;
}
