/*
 * Event for a live change in camera chip temperature; it stores only the camera, so no temperature
 * value travels with the event.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.camera.BaseCamera;

/**
 * 相机芯片实时温度变化
 *
 */
public class CameraTemperatureChangeEvent extends BaseEvent {
    private BaseCamera mBaseCamera;

    public CameraTemperatureChangeEvent(int eventCode, BaseCamera baseCamera) {
        super(eventCode);
        mBaseCamera = baseCamera;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }
}
