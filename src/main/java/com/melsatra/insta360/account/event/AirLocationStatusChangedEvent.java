/*
 * Adds no fields to BaseEvent; its event id and error code are all it carries.
 */
package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirLocationStatusChangedEvent extends BaseEvent {

    public AirLocationStatusChangedEvent(int eventId) {
        super(eventId);
    }
}
