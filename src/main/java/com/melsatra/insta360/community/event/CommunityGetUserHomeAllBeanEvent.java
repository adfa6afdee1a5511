/*
 * Reply event carrying the combined user-home bean in a public field, set by the sender and read
 * through the getter.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserHomeAllBean;

public class CommunityGetUserHomeAllBeanEvent extends CommunityEvent {

    public UserHomeAllBean userHomeAllBean;

    public CommunityGetUserHomeAllBeanEvent(int eventId) {
        super(eventId);
    }

    public UserHomeAllBean getUserHomeAllBean() {
        return userHomeAllBean;
    }
}
