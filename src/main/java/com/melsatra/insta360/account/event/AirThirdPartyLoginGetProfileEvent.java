package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * The third-party profile after a login: the platform's token, the user's name there, the avatar
 * and the platform's raw user data (JSON text).
 */
public class AirThirdPartyLoginGetProfileEvent extends BaseEvent {

    public String mToken;
    public String mBindName;
    public String mAvatar;
    public String mUserData;

    public AirThirdPartyLoginGetProfileEvent(int eventId) {
        super(eventId);
    }
}
