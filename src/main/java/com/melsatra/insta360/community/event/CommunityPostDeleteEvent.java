/*
 * Event carrying the id of a deleted post, held as a string.
 */
package com.melsatra.insta360.community.event;

public class CommunityPostDeleteEvent extends CommunityEvent {

    public String postId;

    public CommunityPostDeleteEvent(int eventId) {
        super(eventId);
    }

    public String getPostId() {
        return postId;
    }
}
