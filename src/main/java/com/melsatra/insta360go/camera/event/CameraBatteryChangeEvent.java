/*
 * Carries nothing but the sender id passed up to BaseEvent, so its arrival alone is the signal.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * 相机电池电量变化事件
 */
public class CameraBatteryChangeEvent extends BaseEvent {
    public CameraBatteryChangeEvent(int senderId) {
        super(senderId);
    }
}
