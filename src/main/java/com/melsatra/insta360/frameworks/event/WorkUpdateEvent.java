/*
 * Event for a changed camera work; unlike the other events, the work and an inner-change flag are
 * filled in through setters after construction, so they stay null and false until set.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.IWork;

/**
 * 相机作品改变事件
 *
 */
public class WorkUpdateEvent extends BaseEvent {

    private IWork mWork;
    private boolean mIsWorkInnerChanged;

    public WorkUpdateEvent(int eventCode) {
        super(eventCode);
    }

    public void setWork(IWork work) {
        mWork = work;
    }

    public IWork getWork() {
        return mWork;
    }

    public void setIsWorkInnerChanged(boolean isWorkInnerChanged) {
        mIsWorkInnerChanged = isWorkInnerChanged;
    }

    public boolean isWorkInnerChanged() {
        return mIsWorkInnerChanged;
    }
}
