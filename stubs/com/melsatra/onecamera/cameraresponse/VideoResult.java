/* Stand-in for the camera SDK's recording state report: error code and the video file (empty uri until it stops). */
package com.melsatra.onecamera.cameraresponse;

public class VideoResult {
    public int error_code;
    public MediaFile video;

    public VideoResult(int error_code, MediaFile video) {
        this.error_code = error_code;
        this.video = video;
    }
}
