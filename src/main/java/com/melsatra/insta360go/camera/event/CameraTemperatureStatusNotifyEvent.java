/*
 * Carries a temperature state code, fixed at construction, next to the sender id.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * 相机温度状态通知事件
 */
public class CameraTemperatureStatusNotifyEvent extends BaseEvent {
    /**
     * Set once by the constructor with no setter, so it stays as the sender gave it.
     */
    private int mTempState;

    public CameraTemperatureStatusNotifyEvent(int senderId, int tempState) {
        super(senderId);
        this.mTempState = tempState;
    }

    public int getTempState() {
        return mTempState;
    }
}
