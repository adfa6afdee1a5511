/*
 * Holds no payload beyond the sender id, so receivers learn only that free space changed.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * 相机存储卡剩余空间变化事件
 */
public class CameraStorageSpaceChangeEvent extends BaseEvent {
    public CameraStorageSpaceChangeEvent(int senderId) {
        super(senderId);
    }
}
