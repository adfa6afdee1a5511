package com.melsatra.insta360go.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Event carrying only an int type code, with no other payload.
 */
public class SettingUpdateEvent extends BaseEvent {

    public SettingUpdateEvent(int type) {
        super(type);
    }
}
