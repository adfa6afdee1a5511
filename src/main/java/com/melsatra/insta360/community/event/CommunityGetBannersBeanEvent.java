/*
 * Reply event carrying the banners result in a public field, set by the sender and read through
 * the getter.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.BannersBean;

public class CommunityGetBannersBeanEvent extends CommunityEvent {

    public BannersBean bannersBean;

    public CommunityGetBannersBeanEvent(int eventId) {
        super(eventId);
    }

    public BannersBean getBannersBean() {
        return bannersBean;
    }
}
