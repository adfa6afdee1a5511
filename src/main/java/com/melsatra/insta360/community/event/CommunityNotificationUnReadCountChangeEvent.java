/*
 * Event carrying the new unread-notification count in its public count field.
 */
package com.melsatra.insta360.community.event;

public class CommunityNotificationUnReadCountChangeEvent extends CommunityEvent {

    public int count;

    public CommunityNotificationUnReadCountChangeEvent(int eventId) {
        super(eventId);
    }

    public int getCount() {
        return count;
    }
}
