/* Stand-in for the camera SDK's media file entry of a reply: uri on the camera, size in bytes, length in ms. */
package com.melsatra.onecamera.cameraresponse;

public class MediaFile {
    public String uri;
    public long file_size;
    public long total_time;

    public MediaFile(String uri, long file_size, long total_time) {
        this.uri = uri;
        this.file_size = file_size;
        this.total_time = total_time;
    }
}
