/*
 * Wraps a reference name and an optional task as a releasable work reference that records release
 * and runs the task on every release call.
 */
package com.melsatra.insta360.frameworks.ui.player;

import com.melsatra.insta360.frameworks.model.work.reference.IWorkReferenceReleasable;

/**
 * 资源引用释放接口实现类
 *
 */
public class ReleasableImpl implements IWorkReferenceReleasable {

    /**
     * Once set true it is never cleared.
     */
    private boolean mIsReferenceReleased = false;
    private String mReferenceName = "";
    private Runnable mReleaseTask = null;

    public ReleasableImpl(String referenceName, Runnable releaseTask) {
        mReferenceName = referenceName;
        mReleaseTask = releaseTask;
    }

    @Override
    public String getReferenceFrom() {
        return mReferenceName;
    }

    @Override
    public void releaseReference() {
        // Set before running the task, so isReferenceReleased reports true even if the task
        // throws.
        mIsReferenceReleased = true;
        if (mReleaseTask != null) {
            mReleaseTask.run();
        }
    }

    public boolean isReferenceReleased() {
        return mIsReferenceReleased;
    }

}
