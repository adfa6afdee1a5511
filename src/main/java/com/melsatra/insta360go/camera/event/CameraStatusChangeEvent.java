/*
 * Event that carries the GoCamera status held before a change, next to the sender id.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360go.camera.GoCamera;

/**
 * 相机状态变化事件
 */
public class CameraStatusChangeEvent extends BaseEvent {

    /**
     * 相机上一个状态
     */
    GoCamera.CameraStatus mOldCameraStatus;

    /**
     * Leaves the previous status null; setOldCameraStatus must run before posting for receivers to
     * see it.
     */
    public CameraStatusChangeEvent(int senderId) {
        super(senderId);
    }

    public GoCamera.CameraStatus getOldCameraStatus() {
        return mOldCameraStatus;
    }

    public void setOldCameraStatus(GoCamera.CameraStatus oldCameraStatus) {
        mOldCameraStatus = oldCameraStatus;
    }

}
