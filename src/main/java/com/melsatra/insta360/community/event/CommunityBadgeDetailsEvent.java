/*
 * Carries a list of badge detail items alongside the request type that the CommunityEvent base
 * class receives.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.model.network.result.struct.ApiBadgeDetailItem;

import java.util.List;

public class CommunityBadgeDetailsEvent extends CommunityEvent {

    public List<ApiBadgeDetailItem> apiBadgeDetailItems;

    public CommunityBadgeDetailsEvent(int requestType){
        super(requestType);
    }

}
