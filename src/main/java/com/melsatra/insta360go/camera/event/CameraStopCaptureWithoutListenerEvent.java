/*
 * Holds only the sender id given to BaseEvent, so no callback object travels with it.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * 取消录制时，缺少回调，发送一个事件通知上层
 */
public class CameraStopCaptureWithoutListenerEvent extends BaseEvent {
    public CameraStopCaptureWithoutListenerEvent(int senderId) {
        super(senderId);
    }
}
