package com.melsatra.insta360go.camera.settings;

/**
 * A preview stream size and frame rate, sent to the camera when the preview stream opens.
 */
public class CameraStreamResolution {

    public int mWidth;
    public int mHeight;
    public int mFps;

}
