/*
 * A mutable share event that adds a sub-error code and an error message to the event id kept by
 * ShareEvent; both stay 0 and null until set.
 */
package com.melsatra.insta360.share.event;

public class ShareResultEvent extends ShareEvent {

    private int mSubErrorCode;
    private String mErrorMsg;

    public ShareResultEvent(int eventId) {
        super(eventId);
    }

    public int getSubErrorCode() {
        return mSubErrorCode;
    }

    public void setSubErrorCode(int subErrorCode) {
        mSubErrorCode = subErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
