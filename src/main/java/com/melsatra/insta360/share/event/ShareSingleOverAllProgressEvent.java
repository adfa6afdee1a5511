/*
 * Share event that holds one float progress value, set through setProgress and 0 until then.
 */
package com.melsatra.insta360.share.event;

/**
 * Overall progress of one share or export.
 */
public class ShareSingleOverAllProgressEvent extends ShareEvent {

    private float mProgress;

    public ShareSingleOverAllProgressEvent(int eventId) {
        super(eventId);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }
}
