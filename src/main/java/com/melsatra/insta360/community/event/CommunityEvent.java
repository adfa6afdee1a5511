package com.melsatra.insta360.community.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Base of the community's reply events: the caller's event id, an error code (0 success) and
 * where the data came from (the stored copy first, then the network).
 */
public class CommunityEvent extends BaseEvent {

    public enum ResultType {
        CACHE,
        NETWORK,
    }

    private ResultType mResultType = ResultType.NETWORK;

    public CommunityEvent(int eventId) {
        super(eventId);
    }

    public ResultType getResultType() {
        return mResultType;
    }

    public void setResultType(ResultType resultType) {
        mResultType = resultType;
    }
}
