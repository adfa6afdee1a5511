/*
 * Lazily created, unsynchronized singleton holding the IShareDependency. getShareDependency
 * returns null until init is called, and a later init replaces the earlier dependency.
 */
package com.melsatra.insta360.share;

public class Share {

    private static Share sInstance;
    private IShareDependency mShareDependency;

    private Share() {
    }

    public static Share getInstance() {
        if (sInstance == null) {
            sInstance = new Share();
        }
        return sInstance;
    }

    public void init(IShareDependency shareDependency) {
        this.mShareDependency = shareDependency;
    }

    public IShareDependency getShareDependency() {
        return mShareDependency;
    }
}
