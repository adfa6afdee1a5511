package com.melsatra.insta360.account.event;

/**
 * Reply to binding an e-mail to a third-party login. With code 1009 (e-mail already bound)
 * mPlatform and mBindName name the login it is bound to.
 */
public class AccountDoBindEvent extends AccountUserEvent {

    public String mPlatform;
    public String mBindName;

    public AccountDoBindEvent(int eventId) {
        super(eventId);
    }
}
