/*
 * Reply event carrying the hot posts result in a public field, set by the sender and read through
 * the getter.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.PostsBean;

public class CommunityGetHotPostsBeanEvent extends CommunityEvent {

    public PostsBean hotPostsBeans;

    public CommunityGetHotPostsBeanEvent(int eventId) {
        super(eventId);
    }

    public PostsBean getHotPostsBeans() {
        return hotPostsBeans;
    }
}
