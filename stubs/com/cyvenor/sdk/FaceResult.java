/* Stand-in for the face SDK's per-face result record. */
package com.cyvenor.sdk;

public class FaceResult {
    public int age;
    public int left;
    public int top;
    public int width;
    public int height;
    public float faceQulitity;
    public int gender;
    public int mood;
    public float moodConfidence;
}
