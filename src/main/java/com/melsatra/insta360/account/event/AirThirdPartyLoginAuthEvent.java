/*
 * Posted by BaseLoginPlatform.auth; only its error code tells success, cancel or failure apart.
 */
package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirThirdPartyLoginAuthEvent extends BaseEvent {

    public AirThirdPartyLoginAuthEvent(int eventId) {
        super(eventId);
    }
}
