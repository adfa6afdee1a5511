package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.IWork;
/**
 * Download of a camera work to the phone: the work and its progress in percent.
 */
public class WorkDownloadProgressEvent extends BaseEvent {

    private IWork mWork;
    private int mProgress;

    public WorkDownloadProgressEvent(int eventId) {
        super(eventId);
    }

    public IWork getWork() {
        return mWork;
    }

    public void setWork(IWork work) {
        mWork = work;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
