/*
 * Posted by AccountController.checkSerial; error code -1 marks a serial the server doesn't know.
 */
package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AccountCheckSerialEvent extends BaseEvent {

    public AccountCheckSerialEvent(int eventId) {
        super(eventId);
    }
}
