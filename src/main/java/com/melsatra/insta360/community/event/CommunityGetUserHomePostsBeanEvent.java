/*
 * Reply event carrying a user home's posts bean in a public field, set by the sender and read
 * through the getter.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserHomePostsBean;

public class CommunityGetUserHomePostsBeanEvent extends CommunityEvent {

    public UserHomePostsBean userHomePostsBean;

    public CommunityGetUserHomePostsBeanEvent(int eventId) {
        super(eventId);
    }

    public UserHomePostsBean getUserHomePostsBean() {
        return userHomePostsBean;
    }
}
