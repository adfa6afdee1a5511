package com.melsatra.insta360.message;

/**
 * Holds the app's dependency for the message module.
 */
public class MessageManager {

    private static final MessageManager sInstance = new MessageManager();

    private IMessageDependency mDependency;

    public static MessageManager getInstance() {
        return sInstance;
    }

    public IMessageDependency getDependency() {
        return mDependency;
    }

    void setDependency(IMessageDependency dependency) {
        mDependency = dependency;
    }
}
