/*
 * Holds two flags, set once in the constructor, that say whether a newly created work is applied
 * locally, on the camera, or both.
 */
package com.melsatra.insta360.frameworks.model.work;

/**
 * 创建work后是否应用到相机或本地
 */
public class WorkApplyStrategy {

    private boolean mApplyLocal;
    private boolean mApplyCamera;

    /**
     * The second argument sets the flag that isApplyCamera returns.
     */
    public WorkApplyStrategy(boolean applyLocal, boolean applyUsb) {
        mApplyLocal = applyLocal;
        mApplyCamera = applyUsb;
    }

    public boolean isApplyLocal() {
        return mApplyLocal;
    }

    public boolean isApplyCamera() {
        return mApplyCamera;
    }
}
