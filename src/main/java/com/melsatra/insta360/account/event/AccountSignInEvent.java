/*
 * Reply to an e-mail and password sign in, filled with the session on success.
 */
package com.melsatra.insta360.account.event;

public class AccountSignInEvent extends AccountUserEvent {

    public AccountSignInEvent(int eventId) {
        super(eventId);
    }
}
