/*
 * Event carrying one unread count in a public field with a getter.
 */
package com.melsatra.insta360.community.event;

public class CommunityUnReadActionEvent extends CommunityEvent {

    public int count;

    public CommunityUnReadActionEvent(int eventId) {
        super(eventId);
    }

    public int getCount() {
        return count;
    }
}
