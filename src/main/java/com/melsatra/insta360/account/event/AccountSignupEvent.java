/*
 * Reply to an e-mail sign up, filled with the new account's session on success.
 */
package com.melsatra.insta360.account.event;

public class AccountSignupEvent extends AccountUserEvent {

    public AccountSignupEvent(int eventId) {
        super(eventId);
    }
}
