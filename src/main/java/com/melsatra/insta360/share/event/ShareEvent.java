package com.melsatra.insta360.share.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Base of the share events: besides the event id and error code of BaseEvent it carries an inner
 * error, e.g. the server's own code behind a failed request.
 */
public class ShareEvent extends BaseEvent {

    private int mError;

    public ShareEvent(int eventId) {
        super(eventId);
    }

    public int getError() {
        return mError;
    }

    public void setError(int error) {
        mError = error;
    }
}
