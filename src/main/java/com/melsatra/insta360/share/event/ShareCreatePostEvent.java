package com.melsatra.insta360.share.event;

import com.melsatra.insta360.share.model.network.result.CreatePostResultData;

/**
 * Result of creating a community post; the reply is set on success.
 */
public class ShareCreatePostEvent extends ShareEvent {

    public CreatePostResultData mCreatePostResultData;

    public ShareCreatePostEvent(int eventId) {
        super(eventId);
    }
}
