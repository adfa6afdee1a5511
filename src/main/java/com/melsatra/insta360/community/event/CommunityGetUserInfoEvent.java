/*
 * Reply event for a user's profile, carrying the id of the user it concerns, the profile bean and
 * the user's total bonus points as public fields that the sender sets.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;

public class CommunityGetUserInfoEvent extends CommunityEvent {

    public int userId;
    public UserHomeInfoBean userHomeInfoBean;
    public long totalBonusPoints;

    public CommunityGetUserInfoEvent(int eventId) {
        super(eventId);
    }

    public int getUserId() {
        return userId;
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return userHomeInfoBean;
    }

    public long getTotalBonusPoints() {
        return totalBonusPoints;
    }
}
