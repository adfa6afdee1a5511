/*
 * Event that carries only the camera whose battery is low; the event code goes to BaseEvent and
 * the camera reference is fixed once constructed.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.camera.BaseCamera;

/**
 * 相机电池电量低事件
 *
 */
public class CameraBatteryLowEvent extends BaseEvent {
    private BaseCamera mBaseCamera;

    public CameraBatteryLowEvent(int eventCode, BaseCamera baseCamera) {
        super(eventCode);
        mBaseCamera = baseCamera;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }
}
