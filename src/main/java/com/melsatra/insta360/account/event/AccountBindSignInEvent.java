package com.melsatra.insta360.account.event;

/**
 * Reply to a third-party sign in. With code 1001 (no e-mail bound yet) mToken, mBindName and mAvatar
 * still hold the platform's values, which the bind screen needs.
 */
public class AccountBindSignInEvent extends AccountUserEvent {

    public String mBindName;

    public AccountBindSignInEvent(int eventId) {
        super(eventId);
    }
}
