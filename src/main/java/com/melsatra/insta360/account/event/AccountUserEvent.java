package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Reply to a request that signs a user in (sign in, sign up, third-party sign in, bind, reset
 * password): the session the server opened, or the server's message when it refused.
 */
public class AccountUserEvent extends BaseEvent {

    public String mAccount;
    public String mToken;
    public int mUid;
    public String mPasswordTag;
    public String mAvatar;
    public String mErrorMsg;

    public AccountUserEvent(int eventId) {
        super(eventId);
    }
}
