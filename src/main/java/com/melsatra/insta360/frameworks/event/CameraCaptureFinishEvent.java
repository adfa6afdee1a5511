/*
 * Event holding the camera and the capture type that finished, with the event code passed to
 * BaseEvent.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.camera.BaseCamera;

/**
 * 相机capture结束事件
 *
 */
public class CameraCaptureFinishEvent extends BaseEvent {
    private BaseCamera mBaseCamera;
    private BaseCamera.CaptureType mCaptureType;

    /**
     * Argument order is event code, type, then camera, so the camera is not second here as in the
     * other events.
     */
    public CameraCaptureFinishEvent(int eventCode, BaseCamera.CaptureType type, BaseCamera baseCamera) {
        super(eventCode);
        mBaseCamera = baseCamera;
        mCaptureType = type;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }

    public BaseCamera.CaptureType getCaptureType() {
        return mCaptureType;
    }
}
