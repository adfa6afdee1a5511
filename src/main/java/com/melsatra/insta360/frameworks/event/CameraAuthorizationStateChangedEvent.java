/*
 * Carries a camera and its integer authorization state, both fixed at construction alongside the
 * event code handed to BaseEvent; there are no setters, so readers see only the constructor
 * values.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.camera.BaseCamera;

/**
 * 相机授权状态改变事件
 */
public class CameraAuthorizationStateChangedEvent extends BaseEvent {


    private BaseCamera mBaseCamera;
    private int mState;

    public CameraAuthorizationStateChangedEvent(int eventCode, BaseCamera baseCamera, int state) {
        super(eventCode);
        mBaseCamera = baseCamera;
        mState = state;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }

    public int getState() {
        return mState;
    }
}
