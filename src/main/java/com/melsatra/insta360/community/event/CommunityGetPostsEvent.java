/*
 * Reply event carrying a posts result in a public field that the sender sets.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.PostsBean;

public class CommunityGetPostsEvent extends CommunityEvent {

    public PostsBean postsBean;

    public CommunityGetPostsEvent(int eventId) {
        super(eventId);
    }

    public PostsBean getPostsBean() {
        return postsBean;
    }
}
