/*
 * Carries a list of badge categories alongside the request type passed to the CommunityEvent base
 * class.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.model.network.result.struct.ApiBadgeCategory;

import java.util.List;

public class CommunityBadgeInfosEvent extends CommunityEvent {

    public List<ApiBadgeCategory> apiBadgeCategories;

    public CommunityBadgeInfosEvent(int requestType){
        super(requestType);
    }

}
