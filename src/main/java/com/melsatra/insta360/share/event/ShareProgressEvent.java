/*
 * Share event that carries a float progress value, set through setProgress and read by listeners.
 */
package com.melsatra.insta360.share.event;

/**
 * Progress of a share to a platform.
 */
public class ShareProgressEvent extends ShareEvent {

    /**
     * 0 until setProgress is called.
     */
    private float mProgress;

    public ShareProgressEvent(int eventId) {
        super(eventId);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }
}
