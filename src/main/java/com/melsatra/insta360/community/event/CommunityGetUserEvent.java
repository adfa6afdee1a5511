/*
 * Reply event carrying one User in a public field that the sender sets.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.model.struct.User;

public class CommunityGetUserEvent extends CommunityEvent {

    public User user;

    public CommunityGetUserEvent(int eventId) {
        super(eventId);
    }

    public User getUser() {
        return user;
    }
}
