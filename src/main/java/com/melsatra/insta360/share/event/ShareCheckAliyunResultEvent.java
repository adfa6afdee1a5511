package com.melsatra.insta360.share.event;

/**
 * Result of probing the upload storage before an upload.
 */
public class ShareCheckAliyunResultEvent extends ShareEvent {

    public ShareCheckAliyunResultEvent(int eventId) {
        super(eventId);
    }
}
