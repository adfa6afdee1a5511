/*
 * Event that carries only the camera whose battery reading was updated; it holds no battery value
 * itself, only the camera reference.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.camera.BaseCamera;

/**
 * 相机电池电量更新事件
 *
 */
public class CameraBatteryUpdateEvent extends BaseEvent {
    private BaseCamera mBaseCamera;

    public CameraBatteryUpdateEvent(int eventCode, BaseCamera baseCamera) {
        super(eventCode);
        mBaseCamera = baseCamera;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }
}
