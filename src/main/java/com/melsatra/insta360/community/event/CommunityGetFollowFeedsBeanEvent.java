/*
 * Reply event carrying the feeds of followed users, set by the sender in the public field.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.FeedsBean;

public class CommunityGetFollowFeedsBeanEvent extends CommunityEvent {

    public FeedsBean feedsBean;

    public CommunityGetFollowFeedsBeanEvent(int eventId) {
        super(eventId);
    }

    public FeedsBean getFeedsBean() {
        return feedsBean;
    }
}
