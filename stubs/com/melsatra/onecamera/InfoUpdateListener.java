/* Stand-in for the camera SDK's listener of camera notices and request replies (by type number), record fps and live push start. */
package com.melsatra.onecamera;

public interface InfoUpdateListener {
    void onCameraInfoNotify(int type, int errorCode, Object callbackObj);

    void onRecordFpsUpdate(int fps);

    void onLivePushStarted(String liveUrl);
}
