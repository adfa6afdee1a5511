/* Stand-in for the camera SDK's audio settings of a preview stream. */
package com.melsatra.onecamera.camerarequest;

public class AudioParam {
    public int codec;
    public boolean enable;
    public int sampleRate;
    public int bitrate;
}
