/*
 * LoginUser.clean posts it with event id -121 when a signed-in user signs out; it adds no fields.
 */
package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirUserLoginStatusChangedEvent extends BaseEvent {

    public AirUserLoginStatusChangedEvent(int eventId) {
        super(eventId);
    }
}
