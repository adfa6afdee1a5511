/*
 * Event that carries the Bluetooth status held before a change, next to the sender id given to
 * BaseEvent.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360go.camera.GoCameraBle;

public class CameraBleStatusChangeEvent extends BaseEvent {

    /**
     * 相机上一个连接状态
     */
    GoCameraBle.CameraBleStatus mOldCameraStatus;

    /**
     * Leaves the previous status null; call setOldCameraStatus before posting if receivers need
     * it.
     */
    public CameraBleStatusChangeEvent(int senderId) {
        super(senderId);
    }

    public GoCameraBle.CameraBleStatus getOldCameraStatus() {
        return mOldCameraStatus;
    }

    public void setOldCameraStatus(GoCameraBle.CameraBleStatus oldCameraStatus) {
        mOldCameraStatus = oldCameraStatus;
    }
}
