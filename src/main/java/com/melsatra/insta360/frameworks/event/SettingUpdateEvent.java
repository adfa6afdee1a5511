package com.melsatra.insta360.frameworks.event;

/**
 * A setting changed; the event id says which.
 */
public class SettingUpdateEvent extends BaseEvent {

    public SettingUpdateEvent(int eventId) {
        super(eventId);
    }
}
