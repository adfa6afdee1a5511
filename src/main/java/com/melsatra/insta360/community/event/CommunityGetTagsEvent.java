/*
 * Reply event carrying a list of tags in a public field that the sender sets.
 */
package com.melsatra.insta360.community.event;

import java.util.List;
import com.melsatra.insta360.community.model.struct.Tag;

public class CommunityGetTagsEvent extends CommunityEvent {

    public List<Tag> tags;

    public CommunityGetTagsEvent(int eventId) {
        super(eventId);
    }

    public List<Tag> getTags() {
        return tags;
    }
}
