/*
 * Holds no payload beyond the sender id, so receivers learn only that the card state changed.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * 相机存储卡状态变化事件
 */
public class CameraStorageStateChangeEvent extends BaseEvent {
    public CameraStorageStateChangeEvent(int senderId) {
        super(senderId);
    }
}
