/*
 * Reply event carrying a list of comments in a public field, set by the sender and read through
 * the getter.
 */
package com.melsatra.insta360.community.event;

import java.util.List;
import com.melsatra.insta360.community.model.struct.Comment;

public class CommunityGetCommentsEvent extends CommunityEvent {

    public List<Comment> comments;

    public CommunityGetCommentsEvent(int eventId) {
        super(eventId);
    }

    public List<Comment> getComments() {
        return comments;
    }
}
