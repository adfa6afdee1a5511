/* Stand-in for the camera SDK's callbacks of a wired (USB/Wi-Fi) camera connection: open, errors, capture and record results. */
package com.melsatra.onecamera;

import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

public interface OneCallbacks {
    void onOpenComplete();

    void onError(int type, int subType, String errorMsg);

    void onDetached();

    void onUsbState(int state, int error);

    void onUsbSpeedTest(String result);

    void onStillImageCaptured(int errorCode, String filePath);

    void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse);

    void onPhotoCaptured(int index, String uri);

    void onRecordComplete(RecordType type, String filePath);

    void onRecordError(int errorCode, RecordType type, String filePath);

    void onRecordVideoStateNotify(int recordState, VideoResult videoResult);

    void onTimelapseNotify(int recordState, VideoResult videoResult);
}
