/* Stand-in for the camera SDK's still-capture reply: the file written and, for a bracketed (HDR) shot, every file. */
package com.melsatra.onecamera.cameraresponse;

public class TakePictureResponse {
    public int error_code;
    public MediaFile image;
    public MediaFile[] aeb_images;

    public TakePictureResponse(int error_code, MediaFile image, MediaFile[] aeb_images) {
        this.error_code = error_code;
        this.image = image;
        this.aeb_images = aeb_images;
    }
}
