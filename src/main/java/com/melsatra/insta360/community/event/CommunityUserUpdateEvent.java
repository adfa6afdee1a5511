/*
 * Event for a changed user, carrying both the user id and the User object, so a receiver can match
 * on the id alone.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.model.struct.User;

public class CommunityUserUpdateEvent extends CommunityEvent {

    public int userId;
    public User user;

    public CommunityUserUpdateEvent(int eventId) {
        super(eventId);
    }

    public int getUserId() {
        return userId;
    }

    public User getUser() {
        return user;
    }
}
