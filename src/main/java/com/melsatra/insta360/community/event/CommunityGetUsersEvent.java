/*
 * Reply event carrying a list of users together with the page value the sender set for it, both
 * read through getters.
 */
package com.melsatra.insta360.community.event;

import java.util.List;
import com.melsatra.insta360.community.model.struct.User;

public class CommunityGetUsersEvent extends CommunityEvent {

    public List<User> users;
    public int page;

    public CommunityGetUsersEvent(int eventId) {
        super(eventId);
    }

    public List<User> getUsers() {
        return users;
    }

    public int getPage() {
        return page;
    }
}
