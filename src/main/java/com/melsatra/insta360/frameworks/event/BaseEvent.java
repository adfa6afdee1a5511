package com.melsatra.insta360.frameworks.event;

/**
 * Base of the EventBus events: the id of the request it answers (or the kind of event) and an
 * error code, 0 for success.
 */
public class BaseEvent {

    private int mEventId;
    private int mErrorCode;

    public BaseEvent(int eventId) {
        mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }
}
