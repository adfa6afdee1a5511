package com.melsatra.insta360.frameworks.event;

/**
 * Result of one append: on success the offset the next append starts at; on failure the storage
 * service's HTTP status, or -1 when the request did not reach it.
 */
public class UploadAppendResultEvent extends BaseEvent {

    private int mError;
    private long mNextPosition;

    public UploadAppendResultEvent(int eventId) {
        super(eventId);
    }

    public int getError() {
        return mError;
    }

    public void setError(int error) {
        mError = error;
    }

    public long getNextPosition() {
        return mNextPosition;
    }

    public void setNextPosition(long nextPosition) {
        mNextPosition = nextPosition;
    }
}
