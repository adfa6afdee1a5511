/* Stand-in for the camera SDK's file info entry: the file uri and the metadata stored with it. */
package com.melsatra.onecamera.cameraresponse;

public class FileInfo {
    public String mUrl;
    public byte[] extraData;

    public FileInfo(String mUrl, byte[] extraData) {
        this.mUrl = mUrl;
        this.extraData = extraData;
    }
}
