/*
 * Reply event for the newest posts, carrying the posts bean and the queue string returned with
 * them, both public fields set by the sender.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.PostsBean;

public class CommunityGetNewPostsBeanEvent extends CommunityEvent {

    public PostsBean newPostsBean;
    public String queue;

    public CommunityGetNewPostsBeanEvent(int eventId) {
        super(eventId);
    }

    public PostsBean getNewPostsBean() {
        return newPostsBean;
    }

    public String getQueue() {
        return queue;
    }
}
