/*
 * Pairs a sender id with a GoCameraCheck reference that the poster assigns to the public field
 * after construction, which is null until then.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360go.camera.check.GoCameraCheck;

/**
 * 相机检查状态变化事件
 */
public class CameraCheckStatusChangeEvent extends BaseEvent {

    public GoCameraCheck mGoCameraCheck;

    public CameraCheckStatusChangeEvent(int senderId) {
        super(senderId);
    }

}
