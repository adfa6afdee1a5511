/* Stand-in for the camera SDK's file list request: media type (3 = RAW files, others = media) and the page to return. */
package com.melsatra.onecamera.camerarequest;

public class GetFileList {
    public int media_type;
    public int start;
    public int limit;
}
