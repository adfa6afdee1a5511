/*
 * Event for a camera whose SD card state changed, holding the camera and the state from before the
 * change; the new state is not stored in the event.
 */
package com.melsatra.insta360.frameworks.event;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.camera.BaseCamera;

/**
 * 相机SD卡状态改变事件
 *
 */
public class CameraSDCardStateChangedEvent extends BaseEvent {
    /**
     * 发生改变的相机实例
     */
    private BaseCamera mBaseCamera;

    /**
     * 旧的SD卡状态
     */
    private int mOldState;

    public CameraSDCardStateChangedEvent(int eventCode, BaseCamera baseCamera, int oldState) {
        super(eventCode);
        mBaseCamera = baseCamera;
        mOldState = oldState;
    }

    @NonNull
    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }

    /**
     * 获取旧的SD卡状态
     */
    public int getOldState() {
        // Returns the value given at construction, not a current card state.
        return mOldState;
    }
}
