/*
 * Holds no payload; only the sender id reaches BaseEvent, so posting the event is the whole
 * message.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * 相机电池电量过低提醒事件
 */
public class CameraBatteryLowEvent extends BaseEvent {
    public CameraBatteryLowEvent(int senderId) {
        super(senderId);
    }
}
