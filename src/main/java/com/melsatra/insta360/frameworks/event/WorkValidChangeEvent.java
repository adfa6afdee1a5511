package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.IWork;
/**
 * A work gained or lost its local or camera part (and may have become invalid).
 */
public class WorkValidChangeEvent extends BaseEvent {

    private IWork mWork;

    public WorkValidChangeEvent(int eventId) {
        super(eventId);
    }

    public IWork getWork() {
        return mWork;
    }

    public void setWork(IWork work) {
        mWork = work;
    }
}
