/* Stand-in for the camera SDK's request to store extra data of one type with a file. */
package com.melsatra.onecamera.camerarequest;

public class SetFileExtra {
    public String uri;
    public int extra_type;
    public byte[] data;
}
