/*
 * Reply to a password reset; on success it carries the new session, as sign in does.
 */
package com.melsatra.insta360.account.event;

public class AccountResetPasswordEvent extends AccountUserEvent {

    public AccountResetPasswordEvent(int eventId) {
        super(eventId);
    }
}
