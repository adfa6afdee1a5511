/*
 * Reply event carrying a list of notifications in a public field, set by the sender and read
 * through the getter.
 */
package com.melsatra.insta360.community.event;

import java.util.List;
import com.melsatra.insta360.community.model.struct.Notification;

public class CommunityGetNotificationsEvent extends CommunityEvent {

    public List<Notification> notifications;

    public CommunityGetNotificationsEvent(int eventId) {
        super(eventId);
    }

    public List<Notification> getNotifications() {
        return notifications;
    }
}
