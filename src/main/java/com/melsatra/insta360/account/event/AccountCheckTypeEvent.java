package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * How an e-mail is registered: mType "signup" (with a password) or "bind" (through the third-party
 * login mPlatform named mBindName). Code 1001: not registered.
 */
public class AccountCheckTypeEvent extends BaseEvent {

    public String mType;
    public String mPlatform;
    public String mBindName;

    public AccountCheckTypeEvent(int eventId) {
        super(eventId);
    }
}
