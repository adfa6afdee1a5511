package com.melsatra.insta360.frameworks.event;

/**
 * Progress of the file being uploaded, in percent (0 to 100) of the whole file.
 */
public class UploadProgressEvent extends BaseEvent {

    private int mProgress;

    public UploadProgressEvent(int eventId) {
        super(eventId);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
