/*
 * Event carrying a changed Post object in a public field.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.model.struct.Post;

public class CommunityPostUpdateEvent extends CommunityEvent {

    public Post post;

    public CommunityPostUpdateEvent(int eventId) {
        super(eventId);
    }

    public Post getPost() {
        return post;
    }
}
