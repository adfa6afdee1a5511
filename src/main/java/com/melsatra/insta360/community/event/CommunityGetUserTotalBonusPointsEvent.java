/*
 * Reply event carrying a user's total bonus points together with that user's id, so a receiver can
 * tell whose total it is.
 */
package com.melsatra.insta360.community.event;

public class CommunityGetUserTotalBonusPointsEvent extends CommunityEvent {

    public int userId;
    public long totalBonusPoints;

    public CommunityGetUserTotalBonusPointsEvent(int eventId) {
        super(eventId);
    }

    public int getUserId() {
        return userId;
    }

    public long getTotalBonusPoints() {
        return totalBonusPoints;
    }
}
