/*
 * Event carrying a single count value in a public field with a getter.
 */
package com.melsatra.insta360.community.event;

public class CommunityRecoveryEvent extends CommunityEvent {

    public int count;

    public CommunityRecoveryEvent(int eventId) {
        super(eventId);
    }

    public int getCount() {
        return count;
    }
}
