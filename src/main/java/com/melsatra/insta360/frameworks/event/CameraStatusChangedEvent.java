/*
 * Event for a camera whose status changed, storing the camera and its previous CameraStatus; the
 * event itself holds no new status.
 */
package com.melsatra.insta360.frameworks.event;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.camera.BaseCamera;

/**
 * 相机状态改变事件
 *
 */
public class CameraStatusChangedEvent extends BaseEvent {
    /**
     * 发生改变的相机实例
     */
    private BaseCamera mBaseCamera;

    /**
     * 旧的相机状态
     */
    private BaseCamera.CameraStatus mOldCameraStatus;

    public CameraStatusChangedEvent(int eventCode, BaseCamera baseCamera, BaseCamera.CameraStatus oldCameraStatus) {
        super(eventCode);
        mBaseCamera = baseCamera;
        mOldCameraStatus = oldCameraStatus;
    }

    @NonNull
    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }

    /**
     * Returns the status from before the change exactly as passed to the constructor, so it is
     * null if null was passed.
     */
    public BaseCamera.CameraStatus getOldCameraStatus() {
        return mOldCameraStatus;
    }
}
