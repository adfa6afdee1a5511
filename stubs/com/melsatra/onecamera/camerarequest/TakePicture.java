/* Stand-in for the camera SDK's still capture request (mode 1 = bracketed HDR with the given EV biases) with the metadata to store. */
package com.melsatra.onecamera.camerarequest;

public class TakePicture {
    public int mode;
    public byte[] extra_metadata;
    public int[] aeb_ev_bias;
}
