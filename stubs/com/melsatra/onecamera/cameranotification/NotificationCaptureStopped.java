/* Stand-in for the camera SDK's notice that the camera stopped a recording by itself. */
package com.melsatra.onecamera.cameranotification;

import com.melsatra.onecamera.cameraresponse.MediaFile;

public class NotificationCaptureStopped {
    public int err_code;
    public MediaFile mVideo;

    public NotificationCaptureStopped(int err_code, MediaFile mVideo) {
        this.err_code = err_code;
        this.mVideo = mVideo;
    }
}
