/*
 * Reply to the location check; mMainlandData holds the parsed reply and stays null when the
 * request fails.
 */
package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AccountMainlandInfoEvent extends BaseEvent {

    public MainlandInfoResultData mMainlandData;

    public AccountMainlandInfoEvent(int eventId) {
        super(eventId);
    }
}
