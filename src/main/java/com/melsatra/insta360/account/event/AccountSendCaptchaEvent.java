/*
 * Reply to a captcha request; it holds no reply data, only the error code matters.
 */
package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AccountSendCaptchaEvent extends BaseEvent {

    public AccountSendCaptchaEvent(int eventId) {
        super(eventId);
    }
}
