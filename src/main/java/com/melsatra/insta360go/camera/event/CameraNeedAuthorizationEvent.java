/*
 * Holds only the sender id given to BaseEvent; the event itself is the notice.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * 相机需要认证事件
 */
public class CameraNeedAuthorizationEvent extends BaseEvent {
    public CameraNeedAuthorizationEvent(int senderId) {
        super(senderId);
    }
}
