/*
 * Carries an error code, handed to the BaseEvent constructor, together with the camera check
 * object it relates to, which receivers read back through getCameraCheck.
 */
package com.melsatra.insta360go.camera.event;

import com.melsatra.insta360.frameworks.camera.check.ICameraCheck;
import com.melsatra.insta360.frameworks.event.BaseEvent;

public class CameraCheckResultEvent extends BaseEvent {

    private ICameraCheck mCameraCheck;

    public CameraCheckResultEvent(int err, ICameraCheck cameraCheck) {
        super(err);
        mCameraCheck = cameraCheck;
    }

    public ICameraCheck getCameraCheck() {
        return mCameraCheck;
    }

}
