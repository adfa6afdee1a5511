/*
 * Event signalling a change in a camera's storage data; it carries only the camera reference,
 * fixed at construction, and no details of what changed.
 */
package com.melsatra.insta360.frameworks.event;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.camera.BaseCamera;

/**
 * 相机存储数据改变事件
 */
public class CameraStorageChangedEvent extends BaseEvent {

    private BaseCamera mBaseCamera;

    public CameraStorageChangedEvent(int eventCode, BaseCamera baseCamera) {
        super(eventCode);
        mBaseCamera = baseCamera;
    }

    @NonNull
    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }
}
